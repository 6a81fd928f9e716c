package com.garrevel;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera with what its stock shadow lacks: the camera last opened, and a JPEG handed
 * to the four-callback takePicture.
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
	public static Camera last;
	public static byte[] jpeg;
	@RealObject
	private Camera realCamera;

	@Implementation
	protected static Camera open() {
		last = ShadowCamera.open();
		return last;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
		jpegCallback.onPictureTaken(jpeg, realCamera);
	}
}
