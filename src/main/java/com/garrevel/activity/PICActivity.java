/*
 * Shows a grid of photo slots, lets the user fill each slot from the camera or from an album
 * picker, and uploads the chosen photos one after another. onCreate pads the incoming paths with
 * "camera_default" placeholders up to the application's picture count. onActivityResult and
 * onNewIntent then replace one slot or the whole list. Submitting copies the filled slots into
 * updateList, and toUploadFile and the handler walk through it with UpdateNo, skipping paths that
 * the application's updateflag already maps to an uploaded name. After the last photo succeeds,
 * updateList, with an "upname" in each entry, is returned as the result.
 */
package com.garrevel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.garrevel.R;
import com.garrevel.adapter.GridImageAdapter;
import com.garrevel.until.MyApplication;
import com.garrevel.until.ToolPic;
import com.garrevel.until.UploadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class PICActivity extends Activity implements UploadUtil.OnUploadProcessListener {
	private static final String TAG = "uploadImage";

	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	protected static final int TO_UPLOAD_FILE = 1;
	// Message code that onUploadDone posts and the handler uses to advance or stop the upload
	// chain.
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
	private static String requestURL;
	
	private Button update_bt,back_bt;
	// Maps a local picture path to its uploaded name. It is reloaded from the application on each
	// confirmed submit and written back after each successful upload.
	private JSONObject updateflag = new JSONObject();
	private MyApplication myApplication;
	// PICNO is the number of grid slots; UpdateNo is the 1-based index into updateList of the
	// photo currently being uploaded.
	private int PICNO,UpdateNo; 
	private GridView gridView;
	private GridImageAdapter gridImageAdapter;
	// One path per grid slot; empty slots hold a string containing "default", which submit and
	// getIntentArrayList filter out.
	private ArrayList<String> dataList = new ArrayList<String>();
	// Entries keyed by "picpath"; during upload each entry also gets an "upname".
	private ArrayList<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
	private UploadUtil uploadUtil;
	private ProgressDialog progressDialog;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		myApplication = (MyApplication) getApplication();
		PICNO = myApplication.getPicno();
		requestURL = myApplication.getPIC_URL();
		// The caller passes a list of maps under "dataList"; each map's "picpath" fills a slot in
		// order.
		updateList = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("dataList");
		if (updateList.size() != 0) {
			for (int i = 0; i < updateList.size(); i++) {
				dataList.add(updateList.get(i).get("picpath"));
			}
		}
		// For example, PICNO 6 with two passed paths adds four "camera_default" slots; a longer
		// list is not trimmed.
		while (dataList.size() < PICNO) {
			dataList.add("camera_default");
		}
		init();
		initListener();
		// Creates the folder where toUploadFile writes its compressed copies before they are sent.
		CameraActivity.makeRootDirectory(Environment.getExternalStorageDirectory() + "/GARREVEL/");
	}
	
	private void init() {
		gridView = (GridView) this.findViewById(R.id.myGrid);
		gridImageAdapter = new GridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);
		update_bt = (Button)findViewById(R.id.update_button);
		back_bt = (Button)findViewById(R.id.mback_bt);
		
		uploadUtil = UploadUtil.getInstance();
		// Registering this activity routes the shared uploader's done and progress callbacks to
		// the methods below.
		uploadUtil.setOnUploadProcessListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the dialog stays up for the whole chain until the handler dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("正在上传");
        progressDialog.setMessage("照片上传中，请稍等。。。");
        progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is passed on so a camera result can be written back into
				// that exact slot.
				GetPic(position);
			}
		});
		
		update_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dataList is padded to PICNO, so this is non-empty unless PICNO is zero and
				// nothing was passed; the real empty check is on updateList below.
				if (dataList.size() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(PICActivity.this);
					builder.setTitle("提交");
					builder.setMessage("是否确认提交照片？");
					builder.setCancelable(true);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int a) {
							// updateList is rebuilt from the filled slots and UpdateNo reset to 1,
							// so a retry after a failure starts again from the first photo.
							updateList = new ArrayList<Map<String, String>>();
							UpdateNo = 1;
							for (int i = 0; i < dataList.size(); i++) {
								if (!dataList.get(i).contains("default")) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("picpath", dataList.get(i));
									updateList.add(map);
								}
							}
							if (updateList.size() == 0) {
								Toast.makeText(PICActivity.this, "未选择照片，无法提交", Toast.LENGTH_SHORT).show();
							} else {
								// Reloading from the application lets photos uploaded in an
								// earlier attempt be skipped in toUploadFile.
								updateflag = myApplication.getUpdateflag();
								progressDialog.show();
								toUploadFile();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int a) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
		});
		
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	private void GetPic(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择图片");
		builder.setMessage("请选择获取图片的方式");
		builder.setCancelable(true);
		builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int a) {
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(PICActivity.this,
							CameraActivity.class);
					// The request code is the slot position; the album uses 1000, so positions
					// must stay below 1000 to be told apart in onActivityResult.
					startActivityForResult(intent, position);
				} else {
					Toast.makeText(PICActivity.this, "未检测到SD卡，无法启用相机功能！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int a) {
				Intent intent = new Intent(PICActivity.this, PICListActivity.class);
				Bundle bundle = new Bundle();
				// Only real paths go to the album picker; placeholders are dropped.
				bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);
			}
		});
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An album result replaces the whole grid, padded back to PICNO with placeholders.
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					while (tDataList.size() < PICNO)
						tDataList.add("camera_default");
					dataList.clear();
					dataList.addAll(tDataList);
					gridImageAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (resultCode == RESULT_OK) {
				String picpath = data.getStringExtra("path");
				// A camera result replaces only the slot whose position was used as the request
				// code.
				dataList.set(requestCode, picpath);
				gridImageAdapter.notifyDataSetChanged();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same replacement as an album result, for when the activity receives a new intent
		// carrying "dataList".
		ArrayList<String> tDataList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
		if (tDataList != null) {
			while (tDataList.size() < PICNO)
				tDataList.add("camera_default");
			dataList.clear();
			dataList.addAll(tDataList);
			gridImageAdapter.notifyDataSetChanged();
		}
	}
	
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String path : dataList) {
			// Any path containing "default" anywhere is treated as an empty slot.
			if (!path.contains("default"))
				tDataList.add(path);
		}
		return tDataList;
	}
	
	private void toUploadFile() {
		// Shows progress as position over total, for example 2 and 3 for the second of three
		// photos.
		progressDialog.setTitle("正在上传" + UpdateNo + "/" + updateList.size());

		// A path already in updateflag reuses its stored name and reports code 999 straight to
		// onUploadDone, which counts it as success without sending the file. If reading the name
		// throws, the code falls through to a real upload.
		if (updateflag.has(updateList.get(UpdateNo-1).get("picpath"))) {
			try {
				updateList.get(UpdateNo-1).put("upname", updateflag.getString(updateList.get(UpdateNo-1).get("picpath")));
				onUploadDone(999,"");
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String filepath = updateList.get(UpdateNo-1).get("picpath");
		// The substring keeps the leading slash, so "/sdcard/DCIM/a.jpg" yields "/a.jpg" before
		// updateFileName rewrites it.
		String upfname = filepath.substring(filepath.lastIndexOf("/"), filepath.length());
		upfname = uploadUtil.updateFileName(upfname, "_");
		// Stored before the upload so onUploadDone can record path to name when the upload
		// succeeds.
		updateList.get(UpdateNo-1).put("upname", upfname);
		// The copy is named by index, for example compass2.jpg for the second photo, so each run
		// overwrites the previous copies.
		String compassPath = Environment.getExternalStorageDirectory() +"/GARREVEL/compass" + UpdateNo + ".jpg";
		compassPath = ToolPic.compress(this, filepath, compassPath);
		// Sends the compressed file under form field "img"; the outcome arrives through
		// onUploadDone.
		uploadUtil.uploadFile(compassPath, "img", requestURL, null, upfname);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Only UPLOAD_SUCCESS_CODE is recorded, because 999 means the path was already in updateflag.
		if (responseCode == UploadUtil.UPLOAD_SUCCESS_CODE) {
			try {
				// Records the path's uploaded name so later submits skip this file, then writes
				// the map back to the application.
				updateflag.put(updateList.get(UpdateNo - 1).get("picpath"),updateList.get(UpdateNo - 1).get("upname"));
				myApplication.setUpdateflag(updateflag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Posting through the handler runs the next step on the main thread the handler was
		// created on, whichever thread called onUploadDone.
		Message msg = Message.obtain();
			msg.what = UPLOAD_FILE_DONE;
			msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}
	@Override
	public void initUpload(int fileSize) {
	}
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key behaves like the back button and returns a cancelled result.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			return false;
		}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				// A real success and a 999 skip both advance the chain.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE || msg.arg1 == 999) {
					// After the last photo, the dialog closes and updateList, with each "upname"
					// filled in, is returned with RESULT_OK.
					if (UpdateNo == updateList.size()) {
						progressDialog.dismiss();
						Toast.makeText(PICActivity.this, "上传完毕", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.putExtra("dataList",updateList);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// Only one upload is in flight at a time; the next starts only after this
						// one reports back.
						UpdateNo++;
						toUploadFile();
					}
				} else {
					// A failure stops the chain; a later submit restarts at 1 but skips the photos
					// already recorded in updateflag.
					progressDialog.dismiss();
					Toast.makeText(PICActivity.this, "数据上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;

			
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
}
