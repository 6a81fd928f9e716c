/*
 * Splash screen: a Handler posts a task to the main thread that runs two seconds after creation.
 * The task opens MainActivity and finishes this screen, so back does not lead to it again.
 */
package com.garrevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garrevel.R;

/**
 * 欢迎界面：shown for a moment, then the main screen.
 */
public class WelcomeActivity extends Activity {
	/**
	 * Milliseconds.
	 */
	private static final long DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				finish();
			}
		}, DELAY);
	}
}
