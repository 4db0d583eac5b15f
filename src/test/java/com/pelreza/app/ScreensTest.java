/*
 * Checks that GL2JNIActivity's static calls start the right screens and that each screen reports
 * back when closed or finished. LaunchURL opens the in-app browser or an outside viewer,
 * ShowTextWindow an editable text window, and PlayVideo a player. Each test builds the started
 * activity from the intent the shadow captured, acts on it, then waits with Engine.await for the
 * call string the screen should produce. launch clears Engine's record first, so earlier tests
 * leave nothing behind.
 */
package com.pelreza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/** Links, the text window and video. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	ShadowActivity app;

	@Before
	public void launch() {
		Engine.clear();
		app = shadowOf(Robolectric.buildActivity(GL2JNIActivity.class).setup().get());
	}

	@Test
	public void linksOpenInTheAppOrOutside() {
		// true asks for the in-app WebViewActivity; false, further below, asks for an outside
		// ACTION_VIEW intent.
		GL2JNIActivity.LaunchURL("https://example.org/help", true);
		Intent internal = app.getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), internal.getComponent().getClassName());
		// Building the activity from the captured intent is what hands it the URL.
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, internal).setup().get();
		assertEquals("https://example.org/help", shadowOf(browser.webView).getLastLoadedUrl());
		// Backing out of the browser is expected to report WebViewFinished() and finish the
		// activity.
		browser.onBackPressed();
		Engine.await("WebViewFinished()");
		assertTrue(browser.isFinishing());

		GL2JNIActivity.LaunchURL("https://example.org/shop", false);
		Intent external = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(Uri.parse("https://example.org/shop"), external.getData());
	}

	@Test
	public void textWindowHandsBackTheEditedText() {
		GL2JNIActivity.ShowTextWindow("Dear diary".getBytes(StandardCharsets.UTF_8));
		// The intent started by ShowTextWindow carries the initial text, which the window must
		// show unchanged.
		TextWindowActivity window = Robolectric.buildActivity(TextWindowActivity.class, app.getNextStartedActivity()).setup().get();
		assertEquals("Dear diary", window.textView.getText().toString());
		// The non-ASCII sun sign checks that the edited text comes back intact, not just plain
		// ASCII.
		window.textView.append(", today ☀");
		window.onBackPressed();
		Engine.await("TextWindowDone(Dear diary, today ☀)");
		assertTrue(window.isFinishing());
	}

	@Test
	public void videoPlaysAndItsEndIsReported() {
		GL2JNIActivity.PlayVideo("file:///sdcard/intro.mp4");
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, app.getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf(player.videoView);
		assertEquals("file:///sdcard/intro.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// There is no real playback here, so the completion listener is invoked directly, with a
		// null player.
		video.getOnCompletionListener().onCompletion(null);
		Engine.await("VideoCompleted()");
		assertTrue(player.isFinishing());
	}
}
