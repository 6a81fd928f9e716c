/*
 * Robolectric tests of picking photos into PICActivity's cells. Tapping a cell opens a dialog: its
 * positive button leads to CameraActivity, and its negative button leads to the folder list
 * PICListActivity, then AlbumActivity. The camera is shadowed by TestCamera. The MediaStore is
 * answered by Media, whose rows point at small real JPEGs written to external storage. Each test
 * starts from a fresh PICActivity with an empty dataList, and every later screen is built by hand
 * from the intent the previous one started.
 */
package com.garrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.garrevel.activity.AlbumActivity;
import com.garrevel.activity.CameraActivity;
import com.garrevel.activity.PICActivity;
import com.garrevel.activity.PICListActivity;
import com.garrevel.until.ImageBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCamera.class)
public class PhotoTest {
	private ActivityController<PICActivity> picController;
	private PICActivity pic;
	private GridView grid;

	@Before
	public void openPhotos() {
		// Storage is reported mounted, so the screens that save or scan pictures find it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty list, as on a first visit from MainActivity.
		picController = Robolectric.buildActivity(PICActivity.class,
				new Intent().putExtra("dataList", new ArrayList<Map<String, String>>())).setup();
		pic = picController.get();
		grid = (GridView) pic.findViewById(R.id.myGrid);
	}

	/** Taps a cell and a button of its dialog; gives what that opens. */
	private ShadowActivity.IntentForResult choose(int cell, int button) {
		// The cell index serves as both position and id.
		grid.performItemClick(null, cell, cell);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the click's posted work, so the started activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(pic).getNextStartedActivityForResult();
	}

	private static CameraActivity openCamera(Intent intent) {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		// The fake holder never creates a surface by itself. The test calls surfaceCreated on each
		// registered callback so the screen starts its camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceView1))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return camera;
	}

	@Test
	public void cameraPictureIsSavedAndFillsItsCell() {
		// Cell 2 with the positive button opens the camera for a result.
		ShadowActivity.IntentForResult opened = choose(2, AlertDialog.BUTTON_POSITIVE);
		CameraActivity camera = openCamera(opened.intent);
		TestCamera.jpeg = Host.picture(40, 30);
		// The second press comes before the picture arrives, so the screen must cope with a repeat
		// press while a capture is pending.
		camera.findViewById(R.id.takepic_bt).performClick();
		camera.findViewById(R.id.takepic_bt).performClick();
		TestCamera.develop();
		// The delivered picture brings up the pic_ll panel.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.pic_ll).getVisibility());
		// right_bt turns the 40x30 picture a quarter turn, so the shown bitmap is 30 wide.
		camera.findViewById(R.id.right_bt).performClick();
		ImageView shown = (ImageView) camera.findViewById(R.id.pic_ima);
		assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		camera.findViewById(R.id.ok_bt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		String path = shadowOf(camera).getResultIntent().getStringExtra("path");
		// The saved file lies directly in GARREVEL/pic on external storage and is not empty.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "GARREVEL/pic"), new File(path).getParentFile());
		assertTrue(new File(path).length() > 0);
		// Hands the camera's result back against the request PICActivity made. The returned path
		// then fills cell 2.
		shadowOf(pic).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		assertEquals(path, grid.getAdapter().getItem(2));
	}

	@Test
	public void cameraWithoutFlashOrAutofocusOpens() {
		// Makes the camera report no flash and only fixed focus, then releases it so
		// CameraActivity can open it again.
		Camera.Parameters device = Camera.open().getParameters();
		device.remove("flash-mode-values");
		device.remove("flash-mode");
		device.set("focus-mode-values", "fixed");
		device.set("focus-mode", "fixed");
		TestCamera.last.release();
		openCamera(new Intent());
		// The preview still starts without flash or autofocus.
		assertTrue(shadowOf(TestCamera.last).isPreviewing());
	}

	/** The host's MediaStore: a row per image file of the test. */
	public static class Media extends ContentProvider {
		/**
		 * One row per image file, with its path, MIME type and modified time.
		 */
		final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED });

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and sort order are ignored, and the same rows come back for
			// every query. Test rows must therefore be added in the order wanted.
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String image(Media media, String folder, String name, long modified) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Host.picture(20, 20));
		media.rows.addRow(new Object[] { file.getPath(), "image/jpeg", modified });
		return file.getPath();
	}

	@Test
	public void albumPickComesBackIntoCells() throws Exception {
		// Registered under "media", the authority of MediaStore URIs, so the app's image queries
		// reach this provider.
		Media media = Robolectric.setupContentProvider(Media.class, "media");
		// Rows are added newest first, because query ignores any requested order.
		String newest = image(media, "DCIM/Camera", "b.jpg", 300);
		image(media, "DCIM/Camera", "a.jpg", 200);
		image(media, "Pictures/Screenshots", "s.jpg", 100);

		// Cell 0 with the negative button opens the folder list.
		PICListActivity list = Robolectric.buildActivity(PICListActivity.class,
				choose(0, AlertDialog.BUTTON_NEGATIVE).intent).setup().get();
		GridView folders = (GridView) list.findViewById(R.id.gridView_piclist);
		// The folder list fills later, so the test keeps running the looper until it holds both
		// folders.
		Host.waitFor(() -> folders.getAdapter().getCount() == 2);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		// Folder order is not fixed, so the Camera folder's position is found by name.
		int camera = 0;
		for (int i = 0; i < 2; i++) {
			ImageBean folder = (ImageBean) folders.getAdapter().getItem(i);
			counts.put(folder.getFoldername(), folder.getPiccounts());
			camera = folder.getFoldername().equals("Camera") ? i : camera;
		}
		// Folders are named by their last path segment and counted by files: DCIM/Camera holds
		// two, Pictures/Screenshots one.
		assertEquals(Map.of("Camera", 2, "Screenshots", 1), counts);

		folders.performItemClick(null, camera, camera);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		GridView images = (GridView) album.findViewById(R.id.album_grid);
		// The first tap picks b.jpg. The second tap goes past the limit of one here, so it only
		// toasts.
		images.performItemClick(null, 0, 0);
		images.performItemClick(null, 1, 1);
		assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.album_ok_bt).performClick();
		Intent back = shadowOf(album).getNextStartedActivity();
		// Both flags must be set, so the running PICActivity is reused rather than stacked again.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		// Delivers the intent to the existing PICActivity through onNewIntent.
		picController.newIntent(back);
		// The pick fills cell 0, and cell 1 keeps the empty-cell marker.
		assertEquals(newest, grid.getAdapter().getItem(0));
		assertEquals("camera_default", grid.getAdapter().getItem(1));
	}

	@Test
	public void noImagesGivesToast() throws Exception {
		// No Media provider is set up here, so the scan has nothing to list and must toast.
		Robolectric.buildActivity(PICListActivity.class, choose(0, AlertDialog.BUTTON_NEGATIVE).intent).setup();
		Host.waitFor(() -> "未扫描到图片！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
