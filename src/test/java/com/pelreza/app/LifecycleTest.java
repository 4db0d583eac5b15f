package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Before
	public void clear() {
		Engine.clear();
	}

	@Test
	public void launchTakesTheEngineThroughTheLifecycle() {
		ActivityController<GL2JNIActivity> app = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		Engine.assertInOrder("SetAssetManager(object, object)", "SetDeviceTypeToTablet(false)",
				"CanMakePayments(false)", "CanMakePayments(true)");
		Engine.assertInOrder("OnStart()", "OnResume()");

		app.pause().stop();
		Engine.assertInOrder("OnPause()", "SaveData()", "OnStop()", "SaveData()", "ReduceTextureUsage()", "FreeSound()");
		assertTrue(!Engine.calls().contains("RestoreSound()"));

		app.restart().resume();
		Engine.assertInOrder("FreeSound()", "OnStart()", "OnResume()", "RestoreSound()");

		app.get().onBackPressed();
		Engine.await("BackPressed()");

		app.pause().stop().destroy();
		Engine.assertInOrder("OnStop()", "OnDestroy()");
	}
}
