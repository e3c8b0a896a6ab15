/*
 * Feeds the editor's pager a fixed three pages, each a new EditorPageFragment whose "current_page"
 * argument is position + 1, so positions 0 to 2 become pages 1 to 3.
 */
package com.evvemex.switcher.swap.morphing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter that holds the three pages of the editor
 *
 */

public final class EditorPagerAdapter extends FragmentPagerAdapter
{
	ImageEditorActivity editor;
	
	final int pageCount =3;
	
	public EditorPagerAdapter(FragmentManager fm,ImageEditorActivity editor) {
		super(fm);
		this.editor=editor;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new EditorPageFragment(editor);
		Bundle args = new Bundle();
		args.putInt("current_page", position + 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount()
	{
		return pageCount;
	}
	
    @Override
    public CharSequence getPageTitle(int position) { 
            // Titles use the same 1-based number, so position 0 shows "1".
            return "" +(position+1); 
    }
}
