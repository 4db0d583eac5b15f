package com.pelreza.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the Android launcher's part under Robolectric and no more. It takes the launcher
 * activity from the manifest, starts it to resumed, then takes it through pause, stop and destroy;
 * the engine stand-in prints each call that it receives. Run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> app = Robolectric.buildActivity(main, launcher).setup();
		shadowOf(Looper.getMainLooper()).idle();
		app.pause().stop().destroy();
		// The engine's lifecycle calls run on the GL thread: give it time to print them
		Thread.sleep(500);
	}
}
