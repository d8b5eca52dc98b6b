/*
 * Pages through one list of picture paths at full size. A background task fills mPicturePaths,
 * showPictures pushes the list into the pager and clamps the chosen position, and onPageSelected
 * keeps the index text in step with the page on screen and, for snapshots, the shared channel too.
 * The list changes only on the main thread, in onPostExecute or deletePicture, and each change is
 * followed by a pager refresh. UpdateData needs the views set up in onCreateView, because its
 * result goes through showPictures.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.FileComparator;
import com.prirotor.mdvr.direct.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the pictures of one kind large, one page each, starting at the one tapped among the
 * thumbnails. Type 0 is the phone's CAM_ photos, any other type the device snapshots. The files
 * are listed in the same order as FragmentMainTainThumbnails lists them, so positions match.
 * While a snapshot is shown its channel is Constant.CURRENT_CHANNEL, the one captured again by
 * the screenshot button.
 */
public class FragmentSlipPicture extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Type value that selects the phone's own photos; every other value selects device snapshots.
	 */
	private static final int CAMERA_TYPE = 0;
	/**
	 * Largest edge, in pixels, that a page bitmap may keep after subsampling in decode.
	 */
	private static final int PAGE_SIZE = 1280;

	private int mCurrentType;
	/**
	 * Pager position to show after the next reload or deletion; onPageSelected keeps it current,
	 * so a reload stays on the same picture.
	 */
	private int mCurrentSelected;
	private Fragment mParentFragment;
	/**
	 * Paths in page order; the adapter's count and pages are read straight from this list object.
	 */
	private final List<String> mPicturePaths = new ArrayList<String>();
	private ViewPager mViewPager;
	private TextView mNoPictureTextView;
	private TextView mIndexTextView;
	private PictureAdapter mAdapter;
	/**
	 * The load in flight, or null; kept so that a newer load or a destroyed view can cancel it
	 * before its result arrives.
	 */
	private LoadPathsTask mLoadPathsTask;

	public FragmentSlipPicture() {
	}

	/**
	 * The chosen position may lie past the end of the list; showPictures clamps it once the paths
	 * are loaded.
	 */
	public FragmentSlipPicture(int currentType, int currentSelected) {
		mCurrentType = currentType;
		mCurrentSelected = currentSelected;
	}

	public void setParentFragment(Fragment parentFragment) {
		mParentFragment = parentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_slip_picture, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.slip_picture_viewpager);
		mNoPictureTextView = (TextView) v.findViewById(R.id.slip_picture_no_pictures_textview);
		mIndexTextView = (TextView) v.findViewById(R.id.slip_picture_index_textview);
		mAdapter = new PictureAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(this);
		// The first load starts only here, because its result needs the pager and text views found
		// above.
		UpdateData();
		return v;
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps onPostExecute from running against views that are gone.
		if (mLoadPathsTask != null) {
			mLoadPathsTask.cancel(true);
			mLoadPathsTask = null;
		}
		super.onDestroyView();
	}

	/**
	 * Lists the pictures again, e.g. after a channel was captured anew, and stays on the same
	 * position.
	 */
	public void UpdateData() {
		// A load still running is cancelled, so an older list never overwrites a newer one.
		if (mLoadPathsTask != null) {
			mLoadPathsTask.cancel(true);
		}
		mLoadPathsTask = new LoadPathsTask();
		mLoadPathsTask.execute();
	}

	/**
	 * Deletes the picture on screen, file and media store entry, and shows the next one. The
	 * delete button is hidden once no picture is left.
	 */
	public void deletePicture(Button deleteButton) {
		if (mViewPager == null) {
			return;
		}
		// With nothing left to delete, the button is hidden and nothing else happens.
		if (mPicturePaths.isEmpty()) {
			deleteButton.setVisibility(View.GONE);
			return;
		}
		int position = mViewPager.getCurrentItem();
		// The path leaves the list before the file is removed, so the rebuilt pager no longer
		// shows it.
		String path = mPicturePaths.remove(position);
		new File(path).delete();
		if (getActivity() != null) {
			// The media store row goes as well, because the camera list is read from that store
			// and not from the folder.
			getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[] { path });
		}
		// Keeps the same index so the next picture slides in. Deleting position 2 of 3 gives
		// min(2, 1) = 1. Deleting the only picture gives -1, which showPictures never uses because
		// the list is then empty.
		mCurrentSelected = Math.min(position, mPicturePaths.size() - 1);
		showPictures();
		if (mPicturePaths.isEmpty()) {
			deleteButton.setVisibility(View.GONE);
		}
	}

	private void showPictures() {
		// Since getItemPosition returns POSITION_NONE, this rebuilds every page.
		mAdapter.notifyDataSetChanged();
		boolean empty = mPicturePaths.isEmpty();
		mNoPictureTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mViewPager.setVisibility(empty ? View.GONE : View.VISIBLE);
		if (!empty) {
			// Clamps the index to the list: a chosen 7 with 5 pictures becomes 4, and a negative
			// value becomes 0.
			mCurrentSelected = Math.max(0, Math.min(mCurrentSelected, mPicturePaths.size() - 1));
			mViewPager.setCurrentItem(mCurrentSelected, false);
			// Called directly so that the index text and the channel update even when the pager
			// stays on the same index, as after a deletion.
			onPageSelected(mCurrentSelected);
		} else {
			mIndexTextView.setText("");
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentSelected = position;
		// Shown 1-based: position 0 of 5 reads 1/5.
		mIndexTextView.setText((position + 1) + "/" + mPicturePaths.size());
		if (mCurrentType != CAMERA_TYPE) {
			// Snapshot names are CH_<channel>_<timestamp>.png.
			String[] parts = new File(mPicturePaths.get(position)).getName().split("_");
			if (parts.length > 1) {
				try {
					// A shared field; from here on the screenshot button captures this channel.
					Constant.CURRENT_CHANNEL = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					// not a snapshot name; the channel stays as it was
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private List<String> listCameraPictures() {
		List<String> paths = new ArrayList<String>();
		// Without an activity there is no content resolver; the empty list then shows the
		// no-pictures text.
		if (getActivity() == null) {
			return paths;
		}
		// A null projection returns every column, so DISPLAY_NAME and DATA can be looked up below.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		if (cursor == null) {
			return paths;
		}
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				// A row counts only when FileUtils accepts it for the app's picture folder and its
				// display name starts with CAM_.
				if (FileUtils.getPicturesFromPath(cursor, Constant.SAVE_PICTURE_FILES_PATH)
						&& name != null && name.startsWith("CAM_")) {
					paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				}
			}
		} finally {
			// Closed in finally, so a failed read still releases the cursor.
			cursor.close();
		}
		return paths;
	}

	private List<String> listSnapshots() {
		List<String> paths = new ArrayList<String>();
		// listFiles returns null for a missing or unreadable folder, which leaves the list empty.
		File[] files = new File(Constant.SAVE_SNOPSHOT_FILES_PATH).listFiles();
		if (files != null) {
			List<File> fileList = new ArrayList<File>();
			for (File file : files) {
				// .bmp files are still being converted by the thumbnails and have no channel order.
				if (!file.getName().contains(".bmp")) {
					fileList.add(file);
				}
			}
			Collections.sort(fileList, new FileComparator());
			for (File file : fileList) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}

	private class LoadPathsTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			// Runs off the main thread and only builds a new list; mPicturePaths itself is
			// replaced later, in onPostExecute.
			return mCurrentType == CAMERA_TYPE ? listCameraPictures() : listSnapshots();
		}

		@Override
		protected void onPostExecute(List<String> paths) {
			// Cleared first, so UpdateData and onDestroyView do not cancel a task that has already
			// finished.
			mLoadPathsTask = null;
			// Replaced in place, because the adapter reads this same list object.
			mPicturePaths.clear();
			mPicturePaths.addAll(paths);
			showPictures();
		}
	}

	private class PictureAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPicturePaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** Every page is rebuilt on a change, so a deleted picture never stays on screen. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The bitmap is decoded synchronously every time the pager creates this page.
			imageView.setImageBitmap(decode(mPicturePaths.get(position)));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		private Bitmap decode(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the size is read and no pixels are allocated.
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			// Doubles the sample size until both edges fit PAGE_SIZE. A 4000x3000 image tries 2
			// (2000x1500) and then settles on 4 (1000x750).
			while (options.outWidth / sampleSize > PAGE_SIZE || options.outHeight / sampleSize > PAGE_SIZE) {
				sampleSize *= 2;
			}
			// Fresh options, so inJustDecodeBounds is off and this second call decodes the pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, options);
		}
	}
}
