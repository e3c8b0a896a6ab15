/*
 * Supplies the two pages of the more-apps pager: position 0 builds an AppsFragment titled
 * APPLICATION, and position 1 a GamesFragment titled GAME. The page count comes from tabTitles, so
 * titles and getItem cases must stay in step. Any other position gets null.
 */
package com.lorbemex.moreapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class MoreAppPagerAdapter extends FragmentPagerAdapter {

	public MoreAppPagerAdapter(FragmentManager fm) {
		super(fm);

		tabTitles.clear();
		tabTitles.add("APPLICATION");
		tabTitles.add("GAME");
	}

	ArrayList<String> tabTitles = new ArrayList<String>();

	@Override
	public final Fragment getItem(int position) {
		Fragment fragObj = null;
		switch (position) {
		case 0:
			fragObj = new AppsFragment();
			break;
		case 1:
			fragObj = new GamesFragment();
			break;

		}

		return fragObj;
	}

	@Override
	public final int getCount() {
		return tabTitles.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return tabTitles.get(position);
	}

}
