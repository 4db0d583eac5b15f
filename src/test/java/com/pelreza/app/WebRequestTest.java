/*
 * Starts a real HttpServer on a free loopback port for each test and sends requests through
 * GL2JNIActivity.WebSendRequest. The server's handler records method, URI, Content-Type and body
 * into received, then answers 201 with body "pong" and header X-Reply. For /slow it holds the
 * reply until the answer latch is released or 10 s pass. The tests check the Engine call strings
 * tagged with each request id: a normal reply, a refused connection, and a request cancelled while
 * held. stop releases any held handler before the server stops.
 */
package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web requests against a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {
	HttpServer server;
	String url;
	/**
	 * The handler runs on the server's thread while the test reads, hence a thread-safe list.
	 */
	final List<String> received = new CopyOnWriteArrayList<>();
	/**
	 * Released when the first request reaches the handler, so a test can wait until a request is
	 * in flight.
	 */
	final CountDownLatch arrived = new CountDownLatch(1);
	/**
	 * Holds /slow replies until released.
	 */
	final CountDownLatch answer = new CountDownLatch(1);

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			arrived.countDown();
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					answer.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Reply", "yes");
			exchange.sendResponseHeaders(201, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		Engine.clear();
		// A set-up activity must exist before the static web calls.
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
	}

	@After
	public void stop() {
		answer.countDown();
		server.stop(0);
	}

	@Test
	public void getAndPostReachTheServerAndTheResponseTheEngine() {
		GL2JNIActivity.WebSendRequest(url + "/get?x=1", "", 7);
		// An empty body sends a GET, so 0 bytes go out. The 4 bytes received are "pong". The reply
		// header is expected as X-reply, with that casing.
		Engine.assertInOrder("WebSetStatusCode(7, 201)", "WebAddResponseHeader(7, X-reply, yes)",
				"WebSetBytesSent(7, 0)", "WebSetBytesReceived(7, 4)", "WebSetResponseData(7, pong)", "WebDoCallback(7, 1)");
		// A GET carries no Content-Type, hence "null", and its body is empty, hence the trailing
		// space.
		assertEquals("GET /get?x=1 null ", received.get(0));

		// A non-empty body makes it a POST sent as application/json; {"a":1} is 7 bytes.
		GL2JNIActivity.WebSendRequest(url + "/post", "{\"a\":1}", 8);
		Engine.assertInOrder("WebSetBytesSent(8, 7)", "WebSetResponseData(8, pong)", "WebDoCallback(8, 1)");
		assertEquals("POST /post application/json {\"a\":1}", received.get(1));
	}

	@Test
	public void noServerEndsInFailure() throws Exception {
		int port;
		// Binding port 0 and closing again yields a port with nothing listening, so the connection
		// is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		GL2JNIActivity.WebSendRequest("http://127.0.0.1:" + port + "/", "", 9);
		// A callback with 0 marks failure, and no status code may precede it.
		Engine.await("WebDoCallback(9, 0)");
		assertFalse(Engine.calls().toString().contains("WebSetStatusCode(9"));
	}

	@Test
	public void cancelledRequestHandsNothingOn() throws Exception {
		GL2JNIActivity.WebSendRequest(url + "/slow", "", 10);
		// Idling lets any work the call posted to the main thread start the request.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling only after the server holds the request tests cancellation mid-flight, not
		// before sending.
		assertTrue(arrived.await(10, TimeUnit.SECONDS));
		GL2JNIActivity.CancelWebRequest(10);
		answer.countDown();
		// About 500 ms of idling gives a late reply every chance to reach the engine before the
		// checks.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(Engine.calls().toString().contains("WebSet"));
		assertFalse(Engine.calls().toString().contains("WebDoCallback"));
	}
}
