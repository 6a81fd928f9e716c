/*
 * Specializes the library CaptureActivity with its own layout, a flash toggle and result handling.
 * A successful scan returns the decoded text as the "scan" extra with RESULT_OK. Back returns
 * RESULT_CANCELED. Both exits play the in2/out2 transition.
 */
package com.garrevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.Result;
import com.garrevel.R;

import lx.lib.zxinglib.CameraManager;
import lx.lib.zxinglib.CaptureActivity;
import lx.lib.zxinglib.ViewfinderView;

public class MCaptureActivity extends CaptureActivity {

	private Button flash_bt;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessedKey = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.in2, R.anim.out2);
			isProcessedKey = true;
			break;
		default:
			// Keys other than Back keep the base class behaviour.
			isProcessedKey = super.onKeyDown(keyCode, event);
			break;
		}

		return isProcessedKey;
	}

	@Override
	public void initWidget(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
		flash_bt = (Button) findViewById(R.id.flash_bt);
		flash_bt.setOnClickListener(l_flash);

		// setView runs after setContentView so the viewfinder and preview views exist when handed
		// to the base class.
		setView((ViewfinderView) findViewById(R.id.viewfinder_view),
				(SurfaceView) findViewById(R.id.preview_view));

	}

	// 闪光灯开关，tag "0" 为关，"1" 为开
	private View.OnClickListener l_flash = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's tag must start as "0" or "1", usually from the layout; any other string
			// does nothing.
			if (v.getTag().equals("0")) {
				CameraManager.get().openF();
				v.setTag("1");
			} else if (v.getTag().equals("1")) {
				CameraManager.get().stopF();
				v.setTag("0");
			}
		}
	};

	@Override
	public void scanBack(Result result, Bitmap barcode) {
		Intent intent = new Intent();
		intent.putExtra("scan", result.getText());
		setResult(Activity.RESULT_OK, intent);
		finish();
		// overridePendingTransition right after finish sets the animation for this exit.
		overridePendingTransition(R.anim.in2, R.anim.out2);
	}

}
