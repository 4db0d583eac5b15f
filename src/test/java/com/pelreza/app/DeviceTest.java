/*
 * Drives GL2JNIActivity's static device helpers under Robolectric and checks what the activity
 * starts or what reaches the engine through the calls Engine records. Each test clears that record
 * and builds a fresh resumed activity. The image tests answer the picker through the shadow
 * activity, and Engine.await runs the main looper until the expected call appears.
 */
package com.pelreza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Images, email, files and what the engine asks of the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	GL2JNIActivity activity;

	@Before
	public void launch() {
		Engine.clear();
		activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
	}

	/**
	 * Checks that PickImageFromLibrary opens the system picker on external images, then answers it
	 * with picked as if the user had chosen it.
	 */
	private void pick(Uri picked) {
		GL2JNIActivity.PickImageFromLibrary();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	private void pick(final String path) {
		Uri picked = Uri.parse("content://picker.test/images/1");
		// Backs the picked uri with a one-row cursor whose data column gives path; any other
		// column is reported missing with -1.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1; }
			public String getString(int column) { return path; }
			public void close() {}
		});
		pick(picked);
	}

	@Test
	public void pickedPngAndJpegPassAsTheyAreOthersAsPng() throws Exception {
		// The extension is in upper case and the bytes are no image data, yet they must reach the
		// engine unchanged.
		File jpeg = folder.newFile("photo.JPG");
		Files.write(jpeg.toPath(), "bytes as they are".getBytes(StandardCharsets.UTF_8));
		pick(jpeg.getPath());
		Engine.await("PickedImage(bytes as they are)");

		File webp = folder.newFile("photo.webp");
		// A real 4 by 4 WebP, so the activity can decode it; the engine must get it re-encoded as
		// PNG, not these bytes.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(webp)) {
			bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
		}
		pick(webp.getPath());
		Engine.await("PickedImage(\uFFFDPNG\\x0d\\x0a\\x1a\\x0a)");
	}

	@Test
	public void aPickWithoutAnImageToReadHandsNothingOn() {
		// One uri has no cursor behind it and the other has a cursor that gives a null path:
		// neither may reach the engine.
		pick(Uri.parse("content://picker.test/images/2"));
		pick((String)null);
		assertTrue(Engine.calls().stream().noneMatch(call -> call.startsWith("PickedImage")));
	}

	@Test
	public void emojiImageIsRgbaBytes() {
		byte[] image = GL2JNIActivity.GetEmojiImage("☺".getBytes(StandardCharsets.UTF_8));
		// 128 by 128 pixels at 4 bytes each gives 65536 bytes.
		assertEquals(128 * 128 * 4, image.length);

		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pixel.setPixel(0, 0, Color.argb(0x40, 0x10, 0x20, 0x30));
		// ARGB 40,10,20,30 in hex must come out as 10,20,30,40, with alpha moved after the
		// colours.
		assertArrayEquals(new byte[] { 0x10, 0x20, 0x30, 0x40 }, GL2JNIActivity.bitmapToRgba(pixel));
	}

	@Test
	public void emailGoesThroughAChooserOrToastsWithoutAMailApp() throws Exception {
		File chart = new File(GL2JNIActivity.GetStoragePath(), "chart.pdf");
		Files.write(chart.toPath(), "the chart".getBytes(StandardCharsets.UTF_8));
		// The subject bytes become both the subject and the body text, and the attachment must be
		// shared through a content uri that the receiver may read.
		GL2JNIActivity.SendMailWithAttachment(null, "doctor@example.org", "My chart".getBytes(StandardCharsets.UTF_8), null, chart.getPath());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "doctor@example.org" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My chart", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("My chart", email.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("the chart", new String(IOUtils.toByteArray(activity.getContentResolver().openInputStream(stream)), StandardCharsets.UTF_8));

		// From here startActivity fails when no installed activity matches, as on a device without
		// a mail app, and the helper must show a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GL2JNIActivity.SendMailWithAttachment(null, "doctor@example.org", "My chart".getBytes(StandardCharsets.UTF_8), null, null);
		assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filesMatchingTheWildcardAreListed() throws Exception {
		folder.newFile("a.txt");
		folder.newFile("b.txt");
		folder.newFile("c.png");
		// A directory whose name matches the wildcard must still be left out, as must c.png, which
		// leaves exactly two files.
		folder.newFolder("d.txt.dir");
		GL2JNIActivity.GetFiles(folder.getRoot().getPath(), "*.txt", false);
		List<String> calls = Engine.calls();
		assertTrue(calls.contains("AddFileToList(a.txt, false)"));
		assertTrue(calls.contains("AddFileToList(b.txt, false)"));
		assertEquals(2, calls.stream().filter(call -> call.startsWith("AddFileToList")).count());
	}

	@Test
	public void deviceAndClockValues() {
		Calendar today = Calendar.getInstance();
		// Calendar months start at 0; the engine's start at 1.
		assertEquals(today.get(Calendar.MONTH) + 1, GL2JNIActivity.GetCurrentMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), GL2JNIActivity.GetCurrentDay());
		assertEquals(today.get(Calendar.YEAR), GL2JNIActivity.GetCurrentYear());

		ShadowBuild.setVersionRelease("13.0.1");
		// Only the leading number of the release counts: 13.0.1 gives 13.0 and 15 gives 15.
		assertEquals(13.0f, GL2JNIActivity.GetSystemVersion(), 0);
		ShadowBuild.setVersionRelease("15");
		assertEquals(15f, GL2JNIActivity.GetSystemVersion(), 0);

		// A lower-case manufacturer is capitalised and put before the model.
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G991B");
		assertEquals("Samsung SM-G991B", GL2JNIActivity.GetDeviceModel());
		// A model that already starts with the manufacturer, in any case, gets no second copy;
		// only its first letter is capitalised.
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setModel("google Pixel 8");
		assertEquals("Google Pixel 8", GL2JNIActivity.GetDeviceModel());

		assertEquals("en", GL2JNIActivity.GetOSLanguageCode());
		assertEquals(java.util.TimeZone.getDefault().getID(), GL2JNIActivity.GetLocalTimeZoneName());
		// The storage and resource paths are both the app's external files directory with a
		// trailing slash.
		String files = activity.getExternalFilesDir(null) + "/";
		assertEquals(files, GL2JNIActivity.GetStoragePath());
		assertEquals(files, GL2JNIActivity.GetResourcePath());
	}
}
