/*
 * Shows one folder's image paths in a grid where the user toggles picks up to a limit. The two
 * lists and the limit are read once from the starting intent. selectList lives only as long as
 * this screen. Each tap edits selectList and then calls notifyDataSetChanged, so the overriding
 * getView redraws every visible cell with the right alpha. The confirm button starts PICActivity
 * with a new combined list.
 */
package com.garrevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.garrevel.R;
import com.garrevel.adapter.GridImageAdapter;

import java.util.ArrayList;

/**
 * 相册：a folder's images ("AList"), of which up to "picno" are picked. Confirming hands
 * "dataList", the paths already chosen followed by those picked, back to PICActivity.
 */
public class AlbumActivity extends Activity {
	private ArrayList<String> dataList;
	private ArrayList<String> AList;
	/**
	 * Paths picked on this screen, in tap order. A second tap on a path removes it, so no path is
	 * held twice.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();
	private int PICNO;
	private GridImageAdapter gridImageAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		Intent intent = getIntent();
		dataList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
		AList = (ArrayList<String>) intent.getExtras().getSerializable("AList");
		// Without a "picno" extra the limit is one picture.
		PICNO = intent.getIntExtra("picno", 1);
		GridView gridView = (GridView) findViewById(R.id.album_grid);
		// Picked cells are dimmed.
		gridImageAdapter = new GridImageAdapter(this, AList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// 0.4 alpha marks a picked path. Because the check runs on every redraw, a
				// recycled cell never keeps a stale alpha.
				view.setAlpha(selectList.contains(AList.get(position)) ? 0.4f : 1f);
				return view;
			}
		};
		gridView.setAdapter(gridImageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = AList.get(position);
				// Unpicking works even at the limit. A new pick past PICNO only toasts: with PICNO
				// 1 and one path picked, tapping another cell changes nothing.
				if (selectList.contains(path)) {
					selectList.remove(path);
				} else if (selectList.size() < PICNO) {
					selectList.add(path);
				} else {
					Toast.makeText(AlbumActivity.this, "最多选择" + PICNO + "张照片", Toast.LENGTH_SHORT).show();
				}
				// Needed after every branch, including the toast, so the dimmed cells follow
				// selectList.
				gridImageAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.album_ok_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy, so the list this screen received stays unchanged. The result holds
				// earlier paths first, then the picks in tap order.
				ArrayList<String> tDataList = new ArrayList<String>(dataList);
				tDataList.addAll(selectList);
				// Back to the PICActivity below, closing the album screens on top of it.
				Intent intent = new Intent(AlbumActivity.this, PICActivity.class);
				// With SINGLE_TOP as well, the existing PICActivity gets this intent through
				// onNewIntent instead of being created again.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("dataList", tDataList);
				startActivity(intent);
			}
		});
	}
}
