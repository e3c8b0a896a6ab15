/*
 * Builds one page of the editor's tool pager. onCreate reads the 1-based page number from the
 * "current_page" argument and takes the editor from the hosting activity. onCreateView then
 * inflates one of three layouts by that number and gives each of the page's four buttons the
 * editor's toolClickListener. The arguments must be set before onCreate runs, because
 * getArguments() is dereferenced directly.
 */
package com.evvemex.switcher.swap.morphing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of tool buttons in the editor activity's pager
 */

public  final class EditorPageFragment extends Fragment
{

	
	/**
	 * A 1-based page number: 1 and 2 select the first two layouts, while 3, the default 0 or any
	 * other value selects the third.
	 */
	int pageIndex ;
	ImageEditorActivity editor;
	
	
	public EditorPageFragment(ImageEditorActivity editor)
	{
		this.editor=editor;
	}

	/** Used by the system when it re-creates the page; onCreate then takes its editor. */
	public EditorPageFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces any editor passed to the constructor with the hosting activity, so the field is
		// set on both construction paths; the cast requires the host to be an ImageEditorActivity.
		editor=(ImageEditorActivity) getActivity();
		pageIndex=getArguments().getInt("current_page", 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView  ;
		if(pageIndex==1)
		{	
			rootView = inflater.inflate(R.layout.pager_view1, container, false);
			rootView.findViewById(R.id.light).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.frames).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.sticker).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.crop).setOnClickListener(editor.toolClickListener);
		}
		else if (pageIndex == 2)
		{
			rootView = inflater.inflate(R.layout.pager_view2, container, false);
			rootView.findViewById(R.id.orientation).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.text).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.splash).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.draw).setOnClickListener(editor.toolClickListener);
		}
		else 
		{	rootView = inflater.inflate(R.layout.pager_view3, container, false);
			rootView.findViewById(R.id.contrast).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.Brightness).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.sharpeness).setOnClickListener(editor.toolClickListener);
			rootView.findViewById(R.id.whiten).setOnClickListener(editor.toolClickListener);
		}
		return rootView;
		
	}
}
