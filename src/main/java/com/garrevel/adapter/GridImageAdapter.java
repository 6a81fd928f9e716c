/*
 * Feeds a GridView with square ImageViews, one per path. The list passed in is kept by reference,
 * not copied, so changes the owner makes to it show after notifyDataSetChanged. AlbumActivity
 * relies on this when it redraws after each tap.
 */
package com.garrevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrevel.R;
import com.garrevel.until.ToolPic;

import java.util.ArrayList;

/**
 * A cell per path showing its photo; a "camera_default" cell shows the empty-cell picture.
 */
public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> dataList;
	private int cellSize;

	public GridImageAdapter(Context c, ArrayList<String> dataList) {
		mContext = c;
		this.dataList = dataList;
		// Cells are 100 dp square, e.g. density 2.0 gives 200 px. The same value bounds the
		// decode, so no bitmap is held much larger than its cell.
		cellSize = (int) (100 * c.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only new views get size and scale type. Recycled ones already carry them.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		String path = dataList.get(position);
		// The "camera_default" marker shows the bundled drawable instead of decoding a file.
		if (path.equals("camera_default")) {
			imageView.setImageResource(R.drawable.camera_default);
		} else {
			// Decoded on every bind, halving until the longer side is at most cellSize.
			imageView.setImageBitmap(ToolPic.decode(path, cellSize));
		}
		return imageView;
	}
}
