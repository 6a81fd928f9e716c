/*
 * Stand-in for the scanner library lx.lib.zxinglib, which no registry serves: written from this
 * app's callers only. Preview frames of the camera are decoded with ZXing core.
 */
package lx.lib.zxinglib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * A scan screen: the subclass lays it out in initWidget and hands over its views with setView;
 * the first code found in a preview frame goes to scanBack.
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private ViewfinderView viewfinderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget(savedInstanceState);
	}

	public abstract void initWidget(Bundle savedInstanceState);

	public abstract void scanBack(Result result, Bitmap barcode);

	public void setView(ViewfinderView viewfinderView, SurfaceView surfaceView) {
		this.viewfinderView = viewfinderView;
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.get().closeDriver();
	}

	/** Decodes a frame (NV21: its first width * height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		}
		camera.setPreviewCallback(null);
		viewfinderView.invalidate();
		int[] pixels = source.renderThumbnail();
		scanBack(result, Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
				Bitmap.Config.ARGB_8888));
	}
}
