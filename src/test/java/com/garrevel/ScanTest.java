/*
 * Robolectric tests of the scanner MCaptureActivity opened from MainActivity's scan button. Setup
 * builds the scanner from the very intent MainActivity requested and fires surfaceCreated so the
 * camera opens. Each test feeds a synthetic NV21 preview frame through the shadowed camera's
 * preview callback, or presses back or flash. Decoded results are checked on the scanner and again
 * after handing them back to MainActivity. After each test the scanner is paused.
 */
package com.garrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.garrevel.activity.MCaptureActivity;
import com.garrevel.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCamera.class)
public class ScanTest {
	/**
	 * Frame edge in pixels. The QR code is encoded at the same size, so each matrix cell maps onto
	 * one frame pixel.
	 */
	private static final int SIZE = 240;
	private MainActivity main;
	private Intent scanIntent;
	private ActivityController<MCaptureActivity> controller;
	private MCaptureActivity capture;

	@Before
	public void openScanner() {
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.scan_bt).performClick();
		// Kept so receiveResult can match the request MainActivity made.
		scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(MCaptureActivity.class, scanIntent).setup();
		capture = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@After
	public void closeScanner() {
		controller.pause();
	}

	/** Hands the camera a NV21 preview frame whose luminance is white, or black where code is set. */
	private void frame(BitMatrix code) {
		// The preview size is set first, so the scanner reads the buffer as 240x240.
		Camera.Parameters parameters = TestCamera.last.getParameters();
		parameters.setPreviewSize(SIZE, SIZE);
		TestCamera.last.setParameters(parameters);
		// NV21 is a full-size Y plane followed by interleaved chroma at quarter size: 240*240*3/2
		// = 86400 bytes. Only the Y plane, the first 57600 bytes, is filled.
		byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
		for (int i = 0; i < SIZE * SIZE; i++) {
			// Index i is row i / SIZE and column i % SIZE. Set cells become 0 (black) and the rest
			// 255 (white), so a null code gives an all-white frame.
			nv21[i] = (byte) (code != null && code.get(i % SIZE, i / SIZE) ? 0 : 255);
		}
		// Calls the registered preview callback with this buffer, as if the camera had produced
		// it.
		shadowOf(TestCamera.last).invokePreviewCallback(nv21);
	}

	@Test
	public void qrCodeInFrameIsReturnedAndShown() throws Exception {
		// The text holds non-ASCII characters, and the UTF-8 hint checks that the decoded string
		// keeps them.
		frame(new QRCodeWriter().encode("GARREVEL-扫码-0815", BarcodeFormat.QR_CODE, SIZE, SIZE,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8")));
		// The result is checked right after the frame, so decoding must finish within the callback
		// or work the test's looper has already run.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("GARREVEL-扫码-0815", result.getStringExtra("scan"));

		// Passes the scanner's result to MainActivity, which writes it into scan_tv.
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, result);
		assertEquals("GARREVEL-扫码-0815", ((TextView) main.findViewById(R.id.scan_tv)).getText().toString());
	}

	@Test
	public void frameWithoutCodeGivesNoResult() {
		frame(null);
		// A frame without a code leaves the scanner open for the next frame.
		assertFalse(capture.isFinishing());
	}

	@Test
	public void backKeyCancels() {
		// onKeyDown is called directly with a back key-down, with no key dispatch.
		capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void flashButtonSwitchesTorch() {
		View flash = capture.findViewById(R.id.flash_bt);
		// Each click flips both the torch mode and the tag, "1" for on and "0" for off.
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TestCamera.last.getParameters().getFlashMode());
		assertEquals("1", flash.getTag());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, TestCamera.last.getParameters().getFlashMode());
		assertEquals("0", flash.getTag());
	}
}
