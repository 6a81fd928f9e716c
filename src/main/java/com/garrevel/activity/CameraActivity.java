/*
 * Full-screen camera screen that previews, takes one JPEG, lets the user rotate it, then saves it
 * and returns the saved path as the "path" extra with RESULT_OK. onCreate only wires the views and
 * registers MySurfaceCallBack. When the surface is created, that callback opens the camera,
 * applies initCamera's settings and starts the preview. takepicture hands the shot to
 * MyPictureCallBack, which decodes it into the bitmap field and shows the picLayout overlay. The
 * rotate buttons replace that bitmap, and ok passes it to SavePic. The camera, bitmap and taking
 * fields are shared by the callbacks and click handlers.
 */
package com.garrevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/*
 * 拍照界面
 */
public class CameraActivity extends Activity implements View.OnClickListener {

	private SurfaceView surfaceView;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; onClick and takepicture use it
	 * without a null check.
	 */
	private Camera camera;
	/**
	 * Last captured picture; each rotation replaces it and SavePic writes whatever it holds.
	 */
	private Bitmap bitmap;
	private Button takepic_bt,back_bt,ok_bt,cannel_bt,left_bt,right_bt;
	/**
	 * Overlay showing the captured picture with ok, cancel and rotate buttons; its visibility
	 * decides what Back does in onKeyDown.
	 */
	private LinearLayout picLayout;
	private ImageView pic;
	// 拍照中，回调到达前不再拍
	private boolean taking;

	/**
	 * The camera is not opened here; that waits until the preview surface exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		// 全屏幕
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		// 为surfaceView设置监听，用于聚焦
		surfaceView.setOnClickListener(this);
		picLayout = (LinearLayout) findViewById(R.id.pic_ll);
		pic = (ImageView) findViewById(R.id.pic_ima);
		takepic_bt = (Button) findViewById(R.id.takepic_bt);
		takepic_bt.setOnClickListener(this);
		back_bt=(Button)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		cannel_bt=(Button)findViewById(R.id.cannel_bt);
		cannel_bt.setOnClickListener(this);
		ok_bt=(Button)findViewById(R.id.ok_bt);
		ok_bt.setOnClickListener(this);
		left_bt=(Button)findViewById(R.id.left_bt);
		left_bt.setOnClickListener(this);
		right_bt=(Button)findViewById(R.id.right_bt);
		right_bt.setOnClickListener(this);
		SurfaceHolder holder = surfaceView.getHolder();
		// 设置固定大小//预览
		holder.setFixedSize(640, 480);
		holder.setKeepScreenOn(true);
		// 为预览问题做准备
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 为holder添加回调函数
		holder.addCallback(new MySurfaceCallBack());
	}

	/**
	 * SurfaceHolderCallback
	 */
	public final class MySurfaceCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				// Parameters are applied before the preview starts so the picture size and focus
				// mode are in place for the first shot.
				initCamera();
				// 默认的swipe是横的
				camera.setDisplayOrientation(90);
				// The preview display must be attached before startPreview, or the preview has
				// nowhere to draw.
				camera.setPreviewDisplay(surfaceView.getHolder());

				camera.startPreview();
				// 预览了再聚焦
				camera.autoFocus(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 防御性编程
			if (camera != null) {
				// Releasing frees the camera device; clearing taking matters because a pending
				// JPEG callback will not arrive after release, which would otherwise block every
				// later shot.
				camera.release();
				camera = null;
				taking = false;
			}
		}

	}

	/**
	 * 设置相机参数
	 */
	private void initCamera() {
		Camera.Parameters parameters = camera.getParameters();
		/** 设置自动聚焦 */
		if (parameters.getSupportedFocusModes().contains("auto"))
			parameters.setFocusMode("auto");
		/** 自动闪关灯 */
		List<String> flashModes = parameters.getSupportedFlashModes();
		// getSupportedFlashModes returns null on cameras without a flash, hence the null check.
		if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		/** 可选的图片格式 */
		parameters.setPictureFormat(ImageFormat.JPEG);
		/** JPEG质量 */
		parameters.setJpegQuality(90);
		// 获得当前手机支持的尺寸
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		// A multiple of 1 picks the width nearest the screen width, e.g. screen 1080 and widths
		// 1920, 1280, 1024 give gaps 840, 200, 56, so 1024 is chosen.
		Camera.Size mysize = getCurrentScreenSize(pictureSizes, 1);
		parameters.setPictureSize(mysize.width, mysize.height);
		camera.setParameters(parameters);
	}

	/**
	 * 获得宽度最接近屏幕宽度（乘以倍数）的尺寸
	 */
	private Camera.Size getCurrentScreenSize(List<Camera.Size> sizeList,
			int mScreenWidthMultiple) {
		// Returns null for a null or empty list.
		if (sizeList == null || sizeList.size() <= 0)
			return null;
		int mScreenWidth = this.getScreenWidth(this);

		mScreenWidth *= mScreenWidthMultiple;

		int mCurrent = 0;
		// sub[i] is the distance between the i-th size's width and the target width, in list
		// order.
		int[] sub = new int[sizeList.size()];
		for (Camera.Size size : sizeList) {
			sub[mCurrent++] = Math.abs(size.width - mScreenWidth);
		}
		int minSub = 0;
		int minIndex = 0;
		for (int i = 0; i < sub.length; i++) {
			if (i == 0) {
				minSub = sub[i];
				minIndex = 0;
			} else {
				// Strict less-than keeps the earliest size when two gaps tie.
				if (sub[i] < minSub) {
					minSub = sub[i];
					minIndex = i;
				}
			}
		}
		return sizeList.get(minIndex);
	}

	/**
	 * 获得屏幕宽度
	 */
	public int getScreenWidth(Context context) {
		int mScreenWidth = 0;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// widthPixels reflects the display's current orientation.
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		return mScreenWidth;
	}

	/**
	 * Used only as the JPEG callback of takePicture.
	 */
	private final class MyPictureCallBack implements Camera.PictureCallback {

		@SuppressWarnings("deprecation")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Cleared first so a decode failure below still allows the next shot.
			taking = false;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// decodeByteArray returns null for undecodable data, leaving the overlay without
				// an image.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				pic.setImageBitmap(bitmap);
				picLayout.setVisibility(View.VISIBLE);
				//保证拍下第一张后在有一次预览
				CameraActivity.this.camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拍照
	 */
	public void takepicture() {
		// 参数一，按下快门的时候的回调
		// 参数二，原始图片数据回调
		// 参数三，缩略图数据回调
		// 参数四，JPEG图片回调
		if (taking)
			return;
		taking = true;
		// Only the JPEG callback is supplied; the shutter, raw and postview callbacks are null.
		camera.takePicture(null, null, null, new MyPictureCallBack());
	}

	/**
	 * 保存取景图
	 */
	private void SavePic(View v) {

		// SD卡下ZHZGYD/pic目录，以当前时间命名
		File file = getFilePath(Environment.getExternalStorageDirectory()
				+ "/GARREVEL/pic/", System.currentTimeMillis() + ".jpg");
		try {
			// createNewFile returns false for an existing file, and the stream below truncates it
			// anyway.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// Closed in finally so the file handle is freed even if compress throws.
				fos.close();
			}
			// The result is set only after the stream is closed, so the caller receives a complete
			// file.
			Intent reintent = new Intent();
			reintent.putExtra("path", file.getPath());
			setResult(Activity.RESULT_OK, reintent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 生成文件路径，并确保目录存在
	 * 
	 * @param rootPath
	 *            目录
	 * @param name
	 *            文件名
	 */
	public static File getFilePath(String rootPath, String name) {
		File file = null;
		// rootPath must end with a separator because it is joined to name by plain concatenation,
		// e.g. "/x/pic/" + "123.jpg".
		makeRootDirectory(rootPath);
		try {
			file = new File(rootPath + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 创建的根目录名称
	 * 
	 * @param filePath
	 *            路径
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				// A failed mkdirs is ignored here; the later createNewFile then throws the
				// IOException that SavePic reports.
				file.mkdirs();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rotates the current bitmap by angle degrees with filtering; a 90 turn of 640x480 yields
	 * 480x640.
	 */
	private Bitmap rotaingImageView(int angle) {

		// 获得图片的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置旋转角度
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 生成新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		return resizedBitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the picture overlay and only cancels the screen on a second press;
		// every other key returns false without calling super.
		boolean isProcessedKey = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (picLayout.getVisibility() == View.VISIBLE) {
				picLayout.setVisibility(View.GONE);
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			isProcessedKey = true;
			break;
		}

		return isProcessedKey;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surfaceView1:
			// 这样才不会预览的时候不能聚焦
			camera.autoFocus(null);
			break;
		case R.id.takepic_bt:
			// 点击拍照
			takepicture();
			break;
		case R.id.back_bt:
			// 返回
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.left_bt:
			// Rotations build on the previous result, so two left turns give 180 degrees.
			bitmap=rotaingImageView(-90);
			pic.setImageBitmap(bitmap);
			break;
		case R.id.right_bt:
			bitmap=rotaingImageView(90);
			pic.setImageBitmap(bitmap);
			break;
		case R.id.cannel_bt:
			// The preview was already restarted in onPictureTaken, so hiding the overlay is enough
			// to shoot again.
			picLayout.setVisibility(View.GONE);
			break;
		case R.id.ok_bt:
			SavePic(pic);
			break;

		}
	}
}
