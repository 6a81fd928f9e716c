/*
 * Robolectric tests of photo submission and its helpers: submit() drives the app the way a user
 * does, opening PICActivity from MainActivity's button, passing in photo paths, confirming the
 * dialog and running posted main-thread work. For the upload itself, an UploadServer started on
 * the app's PIC_URL stores the received files in a temporary folder, so a test can compare the
 * stored bytes. Other tests check the toasts for an empty submission and a failed upload, the
 * unique names UploadUtil builds, and how ToolPic.compress scales a picture or falls back to its
 * source.
 */
package com.garrevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.garrevel.activity.MainActivity;
import com.garrevel.activity.PICActivity;
import com.garrevel.until.MyApplication;
import com.garrevel.until.ToolPic;
import com.garrevel.until.UploadUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import upload.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/** Opens PICActivity from main as the app does, chooses the photos given, if any, and submits. */
	private static PICActivity submit(MainActivity main, String... photos) throws Exception {
		main.findViewById(R.id.pic_bt).performClick();
		// PICActivity is built from the very intent MainActivity started, so it sees whatever
		// extras main attached, including a previous result's list.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<PICActivity> controller = Robolectric.buildActivity(PICActivity.class, opened).setup();
		if (photos.length > 0) {
			// The chosen paths arrive through newIntent after setup, the way a later intent
			// reaches a running activity, not as creation extras.
			controller.newIntent(new Intent().putExtra("dataList", new ArrayList<String>(List.of(photos))));
		}
		PICActivity pic = controller.get();
		pic.findViewById(R.id.update_button).performClick();
		// Submission waits for confirmation in an AlertDialog; pressing its positive button starts
		// the upload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs only work posted to the main looper; the upload can still be running
		// elsewhere, so callers poll with Host.waitFor.
		shadowOf(Looper.getMainLooper()).idle();
		return pic;
	}

	private static String photo(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		// Each photo is written at 1600 by 1200, large enough for compress to have something to
		// shrink.
		Files.write(file.toPath(), Host.picture(1600, 1200));
		return file.getPath();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void photosAreUploadedOnceAndTheirNamesReturned() throws Exception {
		File folder = Files.createTempDirectory("uploaded").toFile();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		HttpServer server = UploadServer.start(app.getPIC_URL(), folder);
		try {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			String[] photos = { photo("a.jpg"), photo("b.jpg") };
			ShadowActivity pic = shadowOf(submit(main, photos));
			// The result is set only once the upload ends, off the calling thread, hence the
			// polling.
			Host.waitFor(() -> pic.getResultCode() == Activity.RESULT_OK);
			assertEquals("上传完毕", ShadowToast.getTextOfLatestToast());
			Intent result = pic.getResultIntent();
			List<Map<String, String>> dataList = (List<Map<String, String>>) result.getSerializableExtra("dataList");
			for (int i = 0; i < 2; i++) {
				assertEquals(photos[i], dataList.get(i).get("picpath"));
				File stored = new File(folder, dataList.get(i).get("upname"));
				// The server's copy must match the app's numbered file GARREVEL/compass1.jpg or
				// compass2.jpg, not the chosen photo.
				assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
						"GARREVEL/compass" + (i + 1) + ".jpg").toPath()), Files.readAllBytes(stored.toPath()));
			}

			// Main hands that list to the next PICActivity, whose submit skips what was uploaded.
			shadowOf(main).receiveResult(new Intent(main, PICActivity.class), Activity.RESULT_OK, result);
			// No photos are passed here; the list comes only from the earlier result.
			ShadowActivity second = shadowOf(submit(main));
			assertEquals(Activity.RESULT_OK, second.getResultCode());
			assertEquals(dataList, second.getResultIntent().getSerializableExtra("dataList"));
			// Still two files, so nothing was sent a second time.
			assertEquals(2, folder.list().length);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void submitWithoutPhotoGivesToast() throws Exception {
		submit(Robolectric.setupActivity(MainActivity.class));
		assertEquals("未选择照片，无法提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedUploadGivesFailureToast() throws Exception {
		PICActivity pic = submit(Robolectric.setupActivity(MainActivity.class), photo("a.jpg"));
		// No server runs in this test, so the upload fails and the failure toast is awaited.
		Host.waitFor(() -> "数据上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pic.isFinishing());
	}

	@Test
	public void uploadNamesAreUniqueAndKeepTheirExtension() {
		UploadUtil uploadUtil = UploadUtil.getInstance();
		String first = uploadUtil.updateFileName("/a.jpg", "_");
		String second = uploadUtil.updateFileName("/a.jpg", "_");
		assertNotEquals(first, second);
		// The separator and two digit runs go before the extension, e.g. /a_<digits>_<digits>.jpg.
		assertTrue(first.matches("/a_\\d+_\\d+\\.jpg"));
		assertTrue(uploadUtil.updateFileName("/photo", "-").matches("/photo-\\d+-\\d+"));
	}

	@Test
	public void compressWritesSmallerCopyOrKeepsSource() throws Exception {
		String src = photo("big.jpg");
		String dst = new File(Environment.getExternalStorageDirectory(), "small.jpg").getPath();
		assertEquals(dst, ToolPic.compress(RuntimeEnvironment.getApplication(), src, dst));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dst, options);
		// Expected 800 by 600 from a 1600 by 1200 source, half of each side.
		assertEquals(800, options.outWidth);
		assertEquals(600, options.outHeight);
		// This path lies under dst, which is a file, so nothing can be written there and compress
		// returns src unchanged.
		String unwritable = new File(dst, "none/small.jpg").getPath();
		assertEquals(src, ToolPic.compress(RuntimeEnvironment.getApplication(), src, unwritable));
	}
}
