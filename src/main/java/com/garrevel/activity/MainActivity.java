/*
 * Entry screen whose two buttons each start another activity for a result. onActivityResult routes
 * each answer by its request code. The photo screen is handed the current dataList, and on
 * RESULT_OK its returned list replaces it for the next visit. The scanner's "scan" string is
 * written into scan_tv.
 */
package com.garrevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrevel.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 主界面：opens the photo screen and the scanner, and keeps what they return.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private static final int TO_PIC = 1;
	private static final int TO_SCAN = 2;

	private TextView scan_tv;
	// The photos of the last upload ("picpath", "upname"), handed to the photo screen again.
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.pic_bt).setOnClickListener(this);
		findViewById(R.id.scan_bt).setOnClickListener(this);
		scan_tv = (TextView) findViewById(R.id.scan_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_bt:
			Intent intent = new Intent(this, PICActivity.class);
			// The list is sent each time, so the photo screen reopens with the photos it returned
			// last.
			intent.putExtra("dataList", dataList);
			startActivityForResult(intent, TO_PIC);
			break;
		case R.id.scan_bt:
			startActivityForResult(new Intent(this, MCaptureActivity.class), TO_SCAN);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything but RESULT_OK is ignored, so backing out of either screen keeps the previous
		// list and text.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TO_PIC) {
			// The list is replaced outright, not merged, so the photo screen must return the whole
			// list.
			dataList = (ArrayList<Map<String, String>>) data.getSerializableExtra("dataList");
		} else if (requestCode == TO_SCAN) {
			scan_tv.setText(data.getStringExtra("scan"));
		}
	}
}
