/*
 * Activity with no title bar that hosts a ViewPager from moreapp_layout and fills it with the apps
 * and games tabs through MoreAppPagerAdapter. requestWindowFeature comes before setContentView, as
 * Android requires.
 */
package com.lorbemex.moreapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.test.activity.R;

/**
 * Screen with one tab of apps and one tab of games.
 */
public class MoreAppScreen extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moreapp_layout);

		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		mPager.setAdapter(new MoreAppPagerAdapter(fm));

	}
}
