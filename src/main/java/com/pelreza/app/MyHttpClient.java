/*
 * Runs each engine web request in three steps. On the caller's thread it reads the content type,
 * headers and body from the engine. A new thread then sends the request with HttpURLConnection and
 * reads the reply, and a Runnable on the UI thread writes the status, headers, byte counts and
 * data back. The shared active set marks the requests whose result may still reach the engine, and
 * connections lets cancelRequest disconnect one that is in flight.
 */
package com.pelreza.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

/**
 * Sends the engine's web requests. The request's content type, headers and data come from the
 * engine by its id; the network work runs on a thread of its own, and the response goes back to
 * the engine on the UI thread, ended by WebDoCallback: 1 when a response came, 0 when none did.
 */
public class MyHttpClient {
	private static final Set<Integer> active = ConcurrentHashMap.newKeySet();
	private static final Map<Integer, HttpURLConnection> connections = new ConcurrentHashMap<>();

	public static void sendRequest(final String url, final String jsonSTR, final int requestID, final Activity activity)
	{
		// All engine reads happen here, before the thread starts, so the worker thread never calls
		// into the engine.
		final String contentType = GL2JNILib.WebGetContentType(requestID);
		final int headerCount = GL2JNILib.WebGetHeaderCount(requestID);
		final String[][] headers = new String[headerCount][];
		for (int i = 0; i < headerCount; i++)
			headers[i] = new String[] { GL2JNILib.WebGetHeader(requestID, i, false), GL2JNILib.WebGetHeader(requestID, i, true) };
		// A non-empty jsonSTR is sent in place of the engine's request data.
		final boolean json = jsonSTR != null && !jsonSTR.isEmpty();
		final byte[] body = json ? jsonSTR.getBytes(StandardCharsets.UTF_8) : GL2JNILib.WebGetRequestData(requestID);

		active.add(requestID);
		new Thread(new Runnable() {
			public void run()
			{
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection)new URL(url).openConnection();
					connections.put(requestID, connection);
					// A cancel that came before the put above is caught here; one that comes after
					// it finds the connection in the map and disconnects it.
					if (!active.contains(requestID))
						return;
					// The engine's content type wins; application/json is used only when the
					// engine gave none and jsonSTR is sent.
					if (contentType != null)
						connection.setRequestProperty("Content-Type", contentType);
					else if (json)
						connection.setRequestProperty("Content-Type", "application/json");
					for (String[] header : headers)
						connection.setRequestProperty(header[0], header[1]);
					if (body != null && body.length > 0) {
						connection.setDoOutput(true);
						try (OutputStream out = connection.getOutputStream()) {
							out.write(body);
						}
					}
					final int status = connection.getResponseCode();
					final Map<String, List<String>> responseHeaders = connection.getHeaderFields();
					// A status of 400 or above is read from the error stream, which may be null,
					// and then the data is empty.
					InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
					final byte[] data = in == null ? new byte[0] : IOUtils.toByteArray(in);
					final int sent = body == null ? 0 : body.length;
					activity.runOnUiThread(new Runnable() {
						public void run()
						{
							// remove is false once cancelRequest has run, so a cancelled request
							// gets nothing, and a request never gets a second callback.
							if (!active.remove(requestID))
								return;
							GL2JNILib.WebSetStatusCode(requestID, status);
							for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
								// HttpURLConnection lists the status line under a null key; it is
								// not a header.
								if (header.getKey() != null) {
									for (String value : header.getValue())
										GL2JNILib.WebAddResponseHeader(requestID, header.getKey(), value);
								}
							}
							GL2JNILib.WebSetBytesSent(requestID, sent);
							GL2JNILib.WebSetBytesReceived(requestID, data.length);
							GL2JNILib.WebSetResponseData(requestID, data);
							GL2JNILib.WebDoCallback(requestID, 1);
						}
					});
				} catch (IOException e) {
					Log.w("MyHttpClient", "Request " + requestID + " failed", e);
					activity.runOnUiThread(new Runnable() {
						public void run()
						{
							// A disconnect from cancelRequest also lands here, but active no
							// longer holds the id, so no callback follows.
							if (active.remove(requestID))
								GL2JNILib.WebDoCallback(requestID, 0);
						}
					});
				} finally {
					connections.remove(requestID);
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}

	/** Ends the request; nothing more of it reaches the engine. */
	public static void cancelRequest(int requestID)
	{
		active.remove(requestID);
		HttpURLConnection connection = connections.remove(requestID);
		if (connection != null)
			connection.disconnect();
	}
}
