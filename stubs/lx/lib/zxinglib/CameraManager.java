/*
 * Stand-in for the scanner library lx.lib.zxinglib, which no registry serves: written from this
 * app's callers only.
 */
package lx.lib.zxinglib;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera of the scan screen: opened with its preview, closed, and its torch switched.
 */
public final class CameraManager {
	private static CameraManager cameraManager;
	private Camera camera;

	public static synchronized CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	/** Opens the camera onto holder and hands each preview frame to callback. */
	public void openDriver(SurfaceHolder holder, Camera.PreviewCallback callback) throws IOException {
		closeDriver();
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(holder);
		camera.setPreviewCallback(callback);
		camera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 打开闪光灯 */
	public void openF() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** 关闭闪光灯 */
	public void stopF() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
