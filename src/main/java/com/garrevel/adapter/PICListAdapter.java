/*
 * Binds each ImageBean to an inflated item_piclist row: its cover image, folder name and picture
 * count. Rows the grid hands back are reused, and each bind refills all three views.
 */
package com.garrevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevel.R;
import com.garrevel.until.ImageBean;
import com.garrevel.until.ToolPic;

import java.util.List;

/**
 * A cell per image folder: its cover, name and count.
 */
public class PICListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageBean> list;

	public PICListAdapter(Context c, List<ImageBean> list) {
		mContext = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row's XML layout params apply and
			// the GridView adds the view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_piclist, parent, false);
		}
		// The cover is decoded on each bind, halved until its longer side is at most 200 px. The
		// count is shown with the 张 suffix, e.g. 3 gives "3张".
		ImageBean imageBean = list.get(position);
		((ImageView) convertView.findViewById(R.id.piclist_ima))
				.setImageBitmap(ToolPic.decode(imageBean.getToppath(), 200));
		((TextView) convertView.findViewById(R.id.piclist_name)).setText(imageBean.getFoldername());
		((TextView) convertView.findViewById(R.id.piclist_count)).setText(imageBean.getPiccounts() + "张");
		return convertView;
	}
}
