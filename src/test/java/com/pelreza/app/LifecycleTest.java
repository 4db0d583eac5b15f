/*
 * Checks the order of the engine calls that GL2JNIActivity's lifecycle makes, from launch through
 * pause, stop, restart, Back and destroy, and that a high-density phone configuration is still
 * reported as no tablet.
 */
package com.pelreza.app;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Before
	public void clear() {
		Engine.clear();
	}

	/**
	 * Restores the interrupt flag, because the lambda queued on the GL thread cannot throw
	 * InterruptedException.
	 */
	private static void awaitQuietly(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void launchTakesTheEngineThroughTheLifecycle() {
		ActivityController<GL2JNIActivity> app = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		Engine.assertInOrder("SetAssetManager(object, object)", "SetDeviceTypeToTablet(false)",
				"CanMakePayments(false)", "CanMakePayments(true)");
		Engine.assertInOrder("OnStart()", "OnResume()");

		app.pause().stop();
		Engine.assertInOrder("OnPause()", "SaveData()", "OnStop()", "SaveData()", "ReduceTextureUsage()", "FreeSound()");
		// Sound stays freed while the app is stopped.
		assertTrue(!Engine.calls().contains("RestoreSound()"));

		// The GL thread runs the resume's event only after onResume has returned
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks the GL thread until restart and resume have both returned on the UI thread.
		app.get().mView.queueEvent(() -> awaitQuietly(busy));
		app.restart().resume();
		busy.countDown();
		// The record was not cleared, so the FreeSound matched here is the one from the earlier
		// stop; RestoreSound must come after the new OnResume.
		Engine.assertInOrder("FreeSound()", "OnStart()", "OnResume()", "RestoreSound()");

		app.get().onBackPressed();
		Engine.await("BackPressed()");

		app.pause().stop().destroy();
		Engine.assertInOrder("OnStop()", "OnDestroy()");
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void aHighDensityPhoneIsNoTablet() {
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		assertTrue(Engine.calls().contains("SetDeviceTypeToTablet(false)"));
	}
}
