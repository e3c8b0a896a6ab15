/*
 * Shows the shared MoreAppList.games list in a ListView built in code. A tap opens the store page
 * of the tapped game. The click handler reads the tapped position straight from MoreAppList.games,
 * the list given to the adapter. refreshListener refreshes download state and redraws.
 */
package com.lorbemex.moreapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lorbemex.download.AppAdapter;
import com.lorbemex.util.AdUtils;
import com.lorbemex.util.MoreAppList;
import com.lorbemex.util.NetworkHelper;

public final class GamesFragment extends Fragment {

	

	AppAdapter adapter;

	ListView listView;

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public final View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle bundle) {

		listView = new ListView(getActivity());

		adapter = new AppAdapter(getActivity(), MoreAppList.games);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> adapterview, View view,
					int pos, long id) {
				// The referrer's = and & are escaped as %3D and %26, so utm_source, utm_medium,
				// utm_term (host package), utm_content (country) and utm_campaign (connection
				// mode) reach the store as one referrer value.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ MoreAppList.games.get(pos).getPackageName()
								+ "&referrer=utm_source%3Dfullscreen%26"
								+ "utm_medium%3Dmoreapp%26utm_term%3D"
								+ getActivity().getPackageName() + "%26"
								+ "utm_content%3D"
								+ AdUtils.getCountry(getActivity())
								+ "%26utm_campaign%3D"
								+ NetworkHelper.connectionMode));
				startActivity(intent);
			}
		});

		return listView;
	}

	@Override
	public final void onDestroy() {
		listView.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Needs adapter, which is only set in onCreateView, so the click must come after the view
	 * exists.
	 */
	public View.OnClickListener refreshListener = new View.OnClickListener() {
		public final void onClick(View view) {
			AppAdapter.DownloadUpdater.refresh();
			adapter.notifyDataSetChanged();
		}
	};

}
