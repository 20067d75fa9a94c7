package com.zenbeza.fairuzen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbeza.fairuzen.db.TracksDataSource;

/**
 * The "Songs Index" page: lists the song titles that TracksDataSource last loaded; a tap opens
 * the player on that song.
 */
public class NewsFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Row positions are indices into TracksDataSource.media as it stands when the activity is
		// created.
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, TracksDataSource.media));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The track is chosen before the player starts, so the new activity opens on it.
		MediaPlayerActivity.initCurrentTrackInfo(position, false);
		startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
	}
}
