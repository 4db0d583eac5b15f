/*
 * Checks the hidden text field that the activity adds for the on-screen keyboard, along with its
 * clipboard helpers. ShowKeyboard puts an EditTextMonitor after mView in mView's parent. Edits
 * made in the field must reach the engine as KeyboardChangedText with the caret, text and caret
 * set by the engine must not, and HideKeyboard takes the field away again.
 */
package com.pelreza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typing in the hidden field, and the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	GL2JNIActivity activity;

	@Before
	public void launch() {
		Engine.clear();
		activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void typingReportsTheTextAndCaretButSettingItDoesNot() {
		ViewGroup frame = (ViewGroup)activity.mView.getParent();
		GL2JNIActivity.ShowKeyboard(0, utf8("ab"), 2);
		// mView is child 0, so the keyboard field is child 1.
		EditTextMonitor field = (EditTextMonitor)frame.getChildAt(1);
		assertEquals("ab", field.getText().toString());
		assertEquals(2, field.getSelectionStart());

		// Inserting c at 2 leaves the caret after it, at 3; replacing the first letter with é
		// leaves the caret at 1.
		field.getText().insert(2, "c");
		Engine.await("KeyboardChangedText(abc, 3)");
		field.getText().replace(0, 1, "é");
		Engine.await("KeyboardChangedText(ébc, 1)");

		GL2JNIActivity.SetKeyboardText(utf8("xyz"), 1);
		assertEquals("xyz", field.getText().toString());
		assertEquals(1, field.getSelectionStart());
		GL2JNIActivity.SetTextCursorPosition(0);
		assertEquals(0, field.getSelectionStart());
		// Neither change made from the engine's side may echo back as a call.
		assertFalse(Engine.calls().toString().contains("xyz"));

		GL2JNIActivity.HideKeyboard();
		assertEquals(1, frame.getChildCount());
	}

	@Test
	public void emailAndPasswordStylesHaveTheirInputClass() {
		ViewGroup frame = (ViewGroup)activity.mView.getParent();
		int[][] styles = {
				{ 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS },
				{ 4, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD },
				{ 5, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD } };
		for (int[] style : styles) {
			GL2JNIActivity.ShowKeyboard(style[0], utf8(""), 0);
			EditTextMonitor field = (EditTextMonitor)frame.getChildAt(1);
			// Only the class and variation bits are compared, so flags the activity adds do not
			// matter.
			assertEquals(style[1], field.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
		}
	}

	@Test
	public void pasteFromTheEngineThreadGivesWhatWasCopied() throws Exception {
		GL2JNIActivity.CopyToClipboard(utf8("hello ☺"));
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello ☺", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The paste runs off the UI thread, as the engine would call it; the loop idles the main
		// looper so that work posted there can run and the task can finish.
		FutureTask<byte[]> paste = new FutureTask<>(GL2JNIActivity::PasteFromClipboard);
		new Thread(paste).start();
		while (!paste.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		// The copied text comes back as UTF-8 ended by a 0 byte.
		assertArrayEquals(utf8("hello ☺\0"), paste.get());
	}
}
