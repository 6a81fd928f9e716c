package com.garrevel;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera with what its stock shadow lacks: the camera last opened, a JPEG handed to
 * the four-callback takePicture when develop() is called, and a device's refusals of a second
 * capture under way and of a flash mode on a camera with no flash or a focus mode that it lacks.
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
	public static Camera last;
	public static byte[] jpeg;
	@RealObject
	private Camera realCamera;
	private Camera.PictureCallback pending;

	@Implementation
	protected static Camera open() {
		last = ShadowCamera.open();
		return last;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
		if (pending != null)
			throw new RuntimeException("takePicture failed");
		pending = jpegCallback;
	}

	public static void develop() {
		TestCamera camera = Shadow.extract(last);
		Camera.PictureCallback callback = camera.pending;
		camera.pending = null;
		callback.onPictureTaken(jpeg, last);
	}

	@Implementation
	protected void setParameters(Camera.Parameters parameters) {
		if (!parameters.getSupportedFocusModes().contains(parameters.getFocusMode())
				|| parameters.getFlashMode() != null && parameters.getSupportedFlashModes() == null)
			throw new RuntimeException("setParameters failed");
		super.setParameters(parameters);
	}
}
