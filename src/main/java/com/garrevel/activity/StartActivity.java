/*
 * Picks the first screen on launch: a missing or zero "ifopen" in the private "garrevel"
 * preferences leads to YDActivity, and any other value leads to WelcomeActivity. This activity
 * then finishes itself.
 */
package com.garrevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mySharedPreferences = getSharedPreferences("garrevel",Activity.MODE_PRIVATE);
		int ifOpen = mySharedPreferences.getInt("ifopen", 0);
		Intent intent = new Intent();
		if (ifOpen == 0) {
			intent.setClass(this, YDActivity.class);
			// NO_HISTORY keeps YDActivity off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		} else {
			intent.setClass(this, WelcomeActivity.class);
		}
		startActivity(intent);
		this.finish();
	}
}
