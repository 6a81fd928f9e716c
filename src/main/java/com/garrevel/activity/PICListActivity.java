/*
 * Lists the device's picture folders so the user can pick one. A background thread queries
 * MediaStore for JPEG and PNG images, newest first, and groups their paths by parent folder name
 * in AList. It then posts one ImageBean per folder to mHandler, which refills the adapter's list.
 * Tapping a folder opens AlbumActivity with that folder's paths, the caller's current selection
 * and the picture count. A failed query or a scan with no images posts message 2, which shows a
 * toast.
 */
package com.garrevel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.garrevel.R;
import com.garrevel.adapter.PICListAdapter;
import com.garrevel.until.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PICListActivity extends Activity {
	private GridView gridView;
	private PICListAdapter picListAdapter;
	/**
	 * Keyed by folder name only, so two directories with the same name under different parents
	 * share one entry.
	 */
	private HashMap<String, ArrayList<String>> AList = new HashMap<String, ArrayList<String>>();
	private List<ImageBean> IList = new ArrayList<ImageBean>();
	private int PICNO;
	private ArrayList<String> dataList = new ArrayList<String>();
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piclist);
		Intent intent = getIntent();
		dataList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
		// The picture count defaults to 1 when the intent has no "picno".
		PICNO = intent.getIntExtra("picno", 1);
		gridView = (GridView)findViewById(R.id.gridView_piclist);
		picListAdapter = new PICListAdapter(PICListActivity.this, IList);
		gridView.setAdapter(picListAdapter);
		gridView.setOnItemClickListener(gridL);
		getImages();
	}
	private AdapterView.OnItemClickListener gridL = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(PICListActivity.this,AlbumActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", dataList);
			// position indexes IList, which holds the same folder list the adapter displays.
			bundle.putStringArrayList("AList", AList.get(IList.get(position).getFoldername()));
			intent.putExtras(bundle);
			intent.putExtra("picno", PICNO);
			startActivity(intent);
		}
	};
	private void getImages() {
		// The MediaStore scan runs off the main thread. The adapter's list is only refilled and
		// notified through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PICListActivity.this.getContentResolver();
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " 
								+ MediaStore.Images.Media.MIME_TYPE + "=?",new String[] { "image/jpeg", "image/png" }, 
								MediaStore.Images.Media.DATE_MODIFIED + " desc");
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						File parentFile = new File(path).getParentFile();
						String parentName = parentFile.getName();
						// The first image seen in a folder creates that folder's list; later
						// images are appended in query order.
						if (!AList.containsKey(parentName)) {
							ArrayList<String> chileList = new ArrayList<String>();  
							chileList.add(path);
							AList.put(parentName, chileList);
						} else {
							AList.get(parentName).add(path);
						}
					}
					// GetImgFolders returns null when no image was found, which leads to message
					// 2.
					List<ImageBean> nList = GetImgFolders(AList);
					if (nList != null) {
						mHandler.obtainMessage(1, nList).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(2);
					}
					mCursor.close();
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				IList.clear();
				IList.addAll((List<ImageBean>) msg.obj);
				picListAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(PICListActivity.this, "未扫描到图片！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	private List<ImageBean> GetImgFolders(HashMap<String, ArrayList<String>> plist) {
		List<ImageBean> lists;
		// An empty map yields null rather than an empty list, so the caller can report that
		// nothing was found.
		if (plist.size() == 0) {
			lists = null;
		} else {
			lists = new ArrayList<ImageBean>();
			Iterator<Map.Entry<String, ArrayList<String>>> it = plist.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = it.next();
				ImageBean ib = new ImageBean();
				String key = entry.getKey();
				ArrayList<String> value = entry.getValue();
				// The top image is the folder's newest; the count is its list size. Folder order
				// follows HashMap iteration, not date.
				ib.setToppath(value.get(0));
				ib.setPiccounts(value.size());
				ib.setFoldername(key);
				lists.add(ib);
			}
		}
		return lists;
	}
}
