/*
 * Guide page fragment whose "arg" argument picks the page. Page 0 shows the first background with
 * its button hidden. Page 1 shows the second background, and its button records in preferences
 * "garrevel" that the guide was seen, then starts MainActivity. Any other value leaves the
 * inflated layout unchanged.
 */
package com.garrevel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrevel.R;

public class FitemActivity extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View contextView = inflater.inflate(R.layout.activity_fitem, container, false);
		Button button=(Button) contextView.findViewById(R.id.item_bt);
		// The fragment must be created with an arguments bundle; a missing "arg" key reads as 0.
		int i = getArguments().getInt("arg");
		if(i==0){
			contextView.setBackgroundResource(R.drawable.bg_img1);
			button.setVisibility(View.GONE);
		}else if(i==1){
			contextView.setBackgroundResource(R.drawable.bg_img2);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//保存引导界面已看标示
					SharedPreferences sPreferences = FitemActivity.this.getActivity()
							.getSharedPreferences("garrevel",
									Context.MODE_PRIVATE);
					// Sets "ifopen" to 1 in "garrevel" to mark the guide as seen; commit writes it
					// before the main screen starts.
					sPreferences.edit()
					.putInt("ifopen",
							1).commit();
					//启动主界面
					Intent i =new Intent();
					// The hosting activity is not finished, so it stays behind MainActivity.
					i.setClass(FitemActivity.this.getActivity(), MainActivity.class);
					FitemActivity.this.startActivity(i);
				}
			});
		}
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
