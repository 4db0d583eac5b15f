/*
 * Drives GL2JNIView and GL2JNIActivity the way Android would, then checks the ordered call strings
 * Engine records. The tests cover renderer start-up, clock-paced updates, a one-finger drag ending
 * in a swipe, a two-finger pinch, keys including back, and accelerometer tilt. launch registers a
 * shadow accelerometer before building the activity and waits for OnResume(). It then clears the
 * record, so each test sees only the calls it caused itself.
 */
package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

/** The engine's view: drawing, touch, keys and tilt. */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {
	GL2JNIActivity activity;
	GL2JNIView view;

	@Before
	public void launch() {
		Engine.clear();
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor must exist before the activity is built, so that a default accelerometer is
		// there when the activity starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
		view = activity.mView;
		// Waiting for OnResume() before clearing keeps that start-up call from landing in a test's
		// record.
		Engine.await("OnResume()");
		Engine.clear();
	}

	/**
	 * Counts the recorded calls that equal call exactly, so "update()" does not match "update(1)".
	 */
	private static int count(String call) {
		return Collections.frequency(Engine.calls(), call);
	}

	@Test
	public void rendererBootsReshapesAndPacesUpdatesByTheClock() {
		// Robolectric has no GL surface: the test calls the renderer as the GL thread would
		view.onSurfaceCreated(null, null);
		// boot gets the display size in pixels, while reshape gets the surface size, 640 by 480.
		view.onSurfaceChanged(null, 640, 480);
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		view.onDrawFrame(null);
		assertEquals(Engine.calls().subList(0, 2), java.util.Arrays.asList("boot(" + view.getResources().getDisplayMetrics().widthPixels + ", "
				+ view.getResources().getDisplayMetrics().heightPixels + ")", "reshape(640, 480)"));
		// 50 ms of clock is expected to yield exactly three update() calls, followed by one
		// draw().
		assertEquals(3, count("update()"));
		assertEquals("draw()", Engine.calls().get(Engine.calls().size() - 1));

		// A long stall is not made up once the clock is reset
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// After a one-second stall, ResetTimer makes the next frame draw without catching up:
		// update() stays at 3 while draw() rises to 2.
		GL2JNIActivity.ResetTimer();
		view.onDrawFrame(null);
		assertEquals(3, count("update()"));
		assertEquals(2, count("draw()"));
	}

	/**
	 * Builds a MotionEvent with one pointer per x, y pair, with ids 0, 1 and so on. touch(MOVE,
	 * 200, 80, 100, 220, 100) gives pointers at (80, 100) and (220, 100). An odd trailing value is
	 * dropped by the halving.
	 */
	private static MotionEvent touch(int action, long time, float... xy) {
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngine() {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 60, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 110, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 160, 100));
		// Swipe(150, 0) is the end minus the start: 160 − 10 across and 100 − 100 down.
		Engine.assertInOrder("touchesBegin(10, 100)", "touchesMoved(60, 100)", "touchesMoved(110, 100)",
				"touchesEnded(160, 100)", "Swipe(150, 0)");
	}

	@Test
	public void twoFingersPinch() {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
		// The pointer index, 1, is packed into the action's index bits, marking the second finger
		// as the one going down.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 200, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 80, 100, 220, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 90, 100, 210, 100));
		// Each Pinch gives the centre and the change in finger gap. At (80, 220) the centre is 150
		// and the gap 140, up 40 from 100. At (90, 210) the gap is 120, down 20.
		Engine.assertInOrder("touchesBegin(100, 100)", "Pinch(150, 100, 40)", "Pinch(150, 100, -20)");
		// While two fingers are down, moves are reported only as pinches.
		assertFalse(Engine.calls().toString().contains("touchesMoved"));
	}

	@Test
	public void keysReachTheEngineAndBackTheActivity() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// KEYCODE_A is 29. Back is expected as BackPressed() rather than as keyDown(4).
		Engine.assertInOrder("keyDown(29)", "keyUp(29)", "BackPressed()");
		assertFalse(Engine.calls().contains("keyDown(4)"));
	}

	@Test
	public void tiltReachesTheEngine() {
		SensorManager sensors = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		SensorEvent event = SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0.5f, -9.75f, 1f }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		// The three axis values are expected to reach the engine unchanged and in order.
		Engine.await("ProcessAccelerometer(0.5, -9.75, 1)");
	}
}
