package com.pelreza.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The calls that the engine stand-in reports on System.out, without the "GL2JNILib." before them. */
class Engine extends PrintStream {
	private static final List<String> calls = new CopyOnWriteArrayList<>();

	static {
		System.setOut(new Engine(System.out));
	}

	private Engine(PrintStream out) {
		super(out, true);
	}

	@Override
	public void println(String line) {
		if (line.startsWith("GL2JNILib."))
			calls.add(line.substring("GL2JNILib.".length()));
		super.println(line);
	}

	static void clear() {
		calls.clear();
	}

	static List<String> calls() {
		return new ArrayList<>(calls);
	}

	/** Runs the main looper and waits for the GL and other threads until the engine has had call. */
	static List<String> await(String call) {
		awaitStartingWith(call);
		return calls();
	}

	/** As await, for a call whose start is known; gives the first such call. */
	static String awaitStartingWith(String start) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : calls) {
				if (call.startsWith(start))
					return call;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("engine never got " + start + "; it got " + calls);
		return null;
	}

	/** The engine has had these calls in this order, each after the one before. */
	static void assertInOrder(String... expected) {
		List<String> got = await(expected[expected.length - 1]);
		int at = -1;
		for (String call : expected) {
			int next = got.subList(at + 1, got.size()).indexOf(call);
			assertTrue(call + " not after the calls before it in " + got, next >= 0);
			at += 1 + next;
		}
	}
}
