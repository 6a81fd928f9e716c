/*
 * Shows a swipeable two-page pager with a circle indicator. Each page is a FitemActivity fragment
 * that receives its page index as the "arg" argument.
 */
package com.garrevel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.garrevel.R;

public class YDActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yd);
		myAdpter mAdpter = new myAdpter(getSupportFragmentManager());
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(mAdpter);
		PageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator is bound after the adapter is set, so it takes its page count and position
		// from that pager.
		indicator.setViewPager(viewPager);
	}

	/**
	 * Builds a fresh fragment whenever the FragmentManager asks for a page. With getCount fixed at
	 * 2, positions are only 0 and 1.
	 */
	class myAdpter extends FragmentPagerAdapter {
		public myAdpter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = new FitemActivity();
			Bundle args = new Bundle();
			args.putInt("arg", arg0);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
