package com.garrevel.until;

import android.app.Application;

import com.garrevel.R;

import org.json.JSONObject;

/**
 * Holds the settings of res/values and, for the app's life, the uploaded photos: local path to
 * the name it was uploaded under.
 */
public class MyApplication extends Application {
	private JSONObject updateflag = new JSONObject();

	public int getPicno() {
		return getResources().getInteger(R.integer.picno);
	}

	public String getPIC_URL() {
		return getString(R.string.pic_url);
	}

	public JSONObject getUpdateflag() {
		return updateflag;
	}

	public void setUpdateflag(JSONObject updateflag) {
		this.updateflag = updateflag;
	}
}
