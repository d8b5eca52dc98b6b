/*
 * A grid screen for rebinding cameras to channels. The adapter draws one tile per channel from
 * IPCManager's current binding, and tap handling keeps a two-step selection in mSelectedChannel.
 * The first tap marks a source. The second either swaps it with another channel through
 * IPCManager.swapChannel or, on the same tile, just clears the mark. After each tap the hint and
 * tiles are redrawn, and a pending selection survives recreation through the saved state.
 */
package com.garritix.video.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The IP cameras of the device's channels, one tile per channel. Tapping one tile and then
 * another swaps the cameras bound to the two channels in IPCManager; the settings page reads
 * the new binding back when the switch screen closes.
 */
public class FragmentIPCVideoView extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "FragmentIPCVideoView";
	private static final boolean DEBUG = true;
	private static final String CHANNEL_COUNT = "channelCount";
	private static final String SELECTED_CHANNEL = "selectedChannel";
	/**
	 * Marks that no source tile is picked; positions are 0-based channel numbers.
	 */
	private static final int NO_SELECTION = -1;

	private int mChannelCount;
	private int mSelectedChannel = NO_SELECTION;
	private TextView mHintTextView;
	private ChannelAdapter mAdapter;

	public static FragmentIPCVideoView newInstance(int channelCount) {
		FragmentIPCVideoView fragment = new FragmentIPCVideoView();
		Bundle args = new Bundle();
		args.putInt(CHANNEL_COUNT, channelCount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The channel count comes from newInstance and sets the number of tiles.
			mChannelCount = getArguments().getInt(CHANNEL_COUNT);
		}
		if (savedInstanceState != null) {
			// Restores a half-finished two-tap swap after recreation; a missing key means no
			// selection.
			mSelectedChannel = savedInstanceState.getInt(SELECTED_CHANNEL, NO_SELECTION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ipc_video_view, container, false);
		mHintTextView = (TextView) v.findViewById(R.id.ipc_video_hint_textview);
		GridView gridView = (GridView) v.findViewById(R.id.ipc_video_gridview);
		mAdapter = new ChannelAdapter(inflater);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		updateHint();
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_CHANNEL, mSelectedChannel);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mSelectedChannel == NO_SELECTION) {
			// The first tap must pick a channel that holds a camera.
			if (IPCManager.queryByCurrentChannel(position) != null) {
				mSelectedChannel = position;
			}
		} else {
			// The target may be an empty channel. Tapping the source again cancels without
			// swapping.
			if (mSelectedChannel != position) {
				if (DEBUG) Log.d(TAG, "swap(" + mSelectedChannel + "," + position + ")");
				IPCManager.swapChannel(mSelectedChannel, position);
			}
			mSelectedChannel = NO_SELECTION;
		}
		updateHint();
		// Redraws every tile, because a swap changes two tiles and the highlight moves.
		mAdapter.notifyDataSetChanged();
	}

	private void updateHint() {
		if (mSelectedChannel == NO_SELECTION) {
			mHintTextView.setText(R.string.ipc_switch_pick_source);
		} else {
			// Shows the source channel 1-based, so position 0 appears as channel 1.
			mHintTextView.setText(getString(R.string.ipc_switch_pick_target, mSelectedChannel + 1));
		}
	}

	private class ChannelAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		ChannelAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mChannelCount;
		}

		@Override
		public Object getItem(int position) {
			// Read live from IPCManager, so a redraw after swapChannel shows the new binding
			// without keeping a copy here.
			return IPCManager.queryByCurrentChannel(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ipc_video_item, parent, false);
			}
			TextView channelTextView = (TextView) convertView.findViewById(R.id.ipc_video_item_channel_textview);
			TextView ipcTextView = (TextView) convertView.findViewById(R.id.ipc_video_item_ipc_textview);
			channelTextView.setText(getString(R.string.ipc_switch_channel, position + 1));
			IPCEntity entity = (IPCEntity) getItem(position);
			if (entity == null) {
				ipcTextView.setText(R.string.ipc_switch_no_ipc);
			} else {
				// Shows, 1-based, which channel the camera originally came from.
				ipcTextView.setText(getString(R.string.ipc_switch_ipc_from, entity.getOriginalChannel() + 1));
			}
			// The highlight marks the source that is waiting for its target.
			convertView.setBackgroundColor(getResources().getColor(position == mSelectedChannel
					? R.color.text_selected_color : R.color.text_half_transparent));
			return convertView;
		}
	}
}
