/*
 * Fills a four-column thumbnail grid from one of two sources, chosen by the type passed to the
 * constructor. For Constant.TAKE_PICTURE_IMG a task queries the media store and decodes
 * downsampled pictures found under the save path; for any other type a task converts .bmp
 * snapshots, then decodes every file in the snapshot directory in sorted order. Both tasks show
 * the activity's loading indicator when they start and hide it when they finish or are cancelled
 * by the free methods. Those methods run before each new task and when the view or fragment is
 * destroyed. Tapping a cell passes the type and position to the maintenance fragment.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.adapter.CommonAdapter;
import com.prirotor.mdvr.direct.adapter.ViewHolder;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.FileComparator;
import com.prirotor.mdvr.direct.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentMainTainThumbnails extends Fragment {

	private static final int SPLIT_NUM = 4;
	private static final int MARGIN_WIDTH = 15;
	private View mThumbnailsView;
	private GridView mGridView;
	private TextView mNoPictureTextView;
	private MainActivity mainActivity;
	private CommonAdapter<Bitmap> mBitmapAdapter;
	/**
	 * Filled by getAllPicture on a worker thread and handed as is to the adapter; the media store
	 * task keeps its own list instead.
	 */
	private List<Bitmap> mBitmapsList;
	private LoadImageAsyncTask mLoadImageAsyTask;
	private int mCurrentType;
	private FragmentDeviceMaintenance mFragmentDeviceOperations;
	private Fragment mParentFragment;
	private ShowThumbnailAsyTask mShowThumbnailAsyTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public FragmentMainTainThumbnails(int mType, FragmentDeviceMaintenance mFragmentDeviceOperations) {
		mCurrentType = mType;
		this.mFragmentDeviceOperations = mFragmentDeviceOperations;
	}

	/**
	 * Leaves mCurrentType at 0 and mFragmentDeviceOperations null; only the two-argument
	 * constructor sets the source type and the click target.
	 */
	public FragmentMainTainThumbnails() {

	}

	public void setParentFragment(Fragment parentFragment) {
		mParentFragment = parentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mThumbnailsView = inflater.inflate(R.layout.fragment_maintain_thumbnails, container, false);
		initViews(mThumbnailsView);
		return mThumbnailsView;
	}

	/**
	 * The media store path cancels any earlier task first, so only one task holds the loading
	 * indicator; UpdateData does the same for its own task.
	 */
	private void initViews(View thumbnailsView) {
		mGridView = (GridView) thumbnailsView.findViewById(R.id.gv_thumbnails);
		mNoPictureTextView = (TextView) thumbnailsView.findViewById(R.id.tv_operations_no_pictures);
		mBitmapsList = new ArrayList<Bitmap>();
		if (mCurrentType == Constant.TAKE_PICTURE_IMG) {
			freeLoadImageAsyncTask();
			mLoadImageAsyTask = new LoadImageAsyncTask();
			mLoadImageAsyTask.execute();
		} else {
			UpdateData();
		}

	}

	private void freeLoadImageAsyncTask() {
		if (mLoadImageAsyTask != null) {
			// A cancelled task skips onPostExecute, so its loading indicator is hidden here.
			mainActivity.unLoad(mLoadImageAsyTask);
			mLoadImageAsyTask.cancel(true);
			mLoadImageAsyTask = null;
		}
	}

	@Override
	public void onDestroy() {
		// Both destroy callbacks free the tasks; the free methods null their fields, so whichever
		// runs second does nothing.
		freeLoadImageAsyncTask();
		freeShowThumbnailAsyTask();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		freeLoadImageAsyncTask();
		freeShowThumbnailAsyTask();
		super.onDestroyView();
	}

	private void freeShowThumbnailAsyTask() {
		if (mShowThumbnailAsyTask != null) {
			mainActivity.unLoad(mShowThumbnailAsyTask);
			mShowThumbnailAsyTask.cancel(true);
			mShowThumbnailAsyTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// mainActivity is set only when the host is a MainActivity, and every task and free method
		// goes through it.
		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}
		super.onAttach(activity);
	}

	private void setBitMapAdapter(List<Bitmap> bitmapsList) {

		// A new adapter is built on each call, and the click listener passes the grid position
		// straight through as the list index.
		mBitmapAdapter = new CommonAdapter<Bitmap>(mainActivity, bitmapsList, R.layout.layout_thumbnails_item) {

			@Override
			public void convert(ViewHolder helper, Bitmap mBitmap, int position) {
				ImageView imageView = (ImageView) helper.getConvertView().findViewById(R.id.iv_show_pic);
				setImageSize(imageView);
				imageView.setImageBitmap(mBitmap);
			}

		};
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In media store mode the position counts only pictures that decoded, not cursor
				// rows.
				mFragmentDeviceOperations.maintainSlip(mCurrentType, position);
			}
		});
		mGridView.setAdapter(mBitmapAdapter);
	}

	private class LoadImageAsyncTask extends AsyncTask<Void, Void, List<Bitmap>> {
		private List<Bitmap> mBitmapsList;
		private Cursor mCursor;

		@Override
		protected void onPreExecute() {
			mainActivity.load();
			mBitmapsList = new ArrayList<Bitmap>();
			super.onPreExecute();
		}

		@Override
		protected List<Bitmap> doInBackground(Void... params) {
			// All image rows are requested with no projection or filter; rows are narrowed one by
			// one by FileUtils.getPicturesFromPath and by the name check in getBitMap.
			mCursor = mainActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					null, null, null);
			while (mCursor.moveToNext()) {
				if (FileUtils.getPicturesFromPath(mCursor, Constant.SAVE_PICTURE_FILES_PATH)) {
					Bitmap mBitmap = getBitMap(mCursor);
					// A name without the picture prefix, or a file that fails to decode, yields
					// null and is skipped.
					if (mBitmap != null) {
						mBitmapsList.add(mBitmap);
						System.gc();
					}
				}
			}
			// moveToLast tells whether the query returned any rows; with none the task returns
			// null, which onPostExecute treats like an empty list by showing the no-pictures text.
			boolean isHasRows = mCursor.moveToLast();
			mCursor.close();
			if (isHasRows) {
				return mBitmapsList;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Bitmap> bitmapsList) {
			mainActivity.unLoad();
			if (bitmapsList != null && bitmapsList.size() > 0) {
				setBitMapAdapter(bitmapsList);
				mNoPictureTextView.setVisibility(View.GONE);
			} else {
				mNoPictureTextView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(bitmapsList);
		}

	}

	/**
	 * Reads the display name and the path stored as raw bytes in the DATA column; only names
	 * starting with Constant.TAKE_PICTURE_HEAD are decoded, others return null.
	 */
	private synchronized Bitmap getBitMap(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		Bitmap bitmap = null;
		if (name.startsWith(Constant.TAKE_PICTURE_HEAD)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			// BitmapFactory rounds the sample size down to a power of two, so 5 acts as 4: a
			// 1280x720 picture decodes to 320x180.
			options.inSampleSize = 5;
			options.inTempStorage = new byte[12 * 1024];
			// the stored path ends with a terminating zero byte
			String filePathString = new String(data, 0, data.length - 1);
			bitmap = BitmapFactory.decodeFile(filePathString, options);
		}
		return bitmap;
	}

	private void setImageSize(ImageView imageView) {
		// Cells are square; an 815-pixel-wide view gives (815 - 15) / 4 = 200 pixels per side,
		// with integer division.
		int imageSize = (mThumbnailsView.getWidth() - MARGIN_WIDTH) / SPLIT_NUM;
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(imageSize, imageSize);
		imageView.setLayoutParams(imgvwDimens);
	}

	private void getAllPicture() {
		// Clears the shared list first so a repeated UpdateData does not append duplicates.
		mBitmapsList.clear();
		File[] allPicFiles = new File(Constant.SAVE_SNOPSHOT_FILES_PATH).listFiles();
		if (allPicFiles != null && allPicFiles.length > 0) {
			for (int i = 0; i < allPicFiles.length; i++) {
				String filePathstring = allPicFiles[i].getAbsolutePath();
				String picFileName = allPicFiles[i].getName();
				// Any name containing .bmp is converted, and the part before the first dot is
				// parsed as the channel number: 3.bmp gives channel 3, while a non-numeric prefix
				// makes Integer.valueOf throw.
				if (picFileName.contains(".bmp")) {
					Bitmap picBitmap = BitmapFactory.decodeFile(filePathstring);
					String channelString = picFileName.split("\\.")[0];
					FileUtils.bmp2png(picBitmap, Integer.valueOf(channelString));
				}
			}
		}
		// Listed a second time so the grid reflects the directory after the conversion loop has
		// run.
		allPicFiles = new File(Constant.SAVE_SNOPSHOT_FILES_PATH).listFiles();
		List<File> picFilesList = new ArrayList<File>();
		if (allPicFiles != null && allPicFiles.length > 0) {
			Collections.addAll(picFilesList, allPicFiles);
			// Files are decoded in FileComparator order, and each file yields one cell, a
			// placeholder when decoding fails, so positions follow the sorted file order.
			Collections.sort(picFilesList, new FileComparator());
			for (int i = 0; i < picFilesList.size(); i++) {
				String picPathstring = picFilesList.get(i).getAbsolutePath();
				Bitmap picBitmap = BitmapFactory.decodeFile(picPathstring);
				if (picBitmap == null) {
					// The activity's resources: this runs on a worker, also after the fragment has left.
					picBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), com.garritix.timeline.R.drawable.no_device);
				}
				mBitmapsList.add(picBitmap);
			}
		}
	}

	/**
	 * Reloads the snapshot grid; any running snapshot task is cancelled and its indicator hidden
	 * before a new one starts.
	 */
	public void UpdateData() {
		freeShowThumbnailAsyTask();
		mShowThumbnailAsyTask = new ShowThumbnailAsyTask();
		mShowThumbnailAsyTask.execute();
	}

	private class ShowThumbnailAsyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mainActivity.load();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getAllPicture();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mBitmapsList != null && mBitmapsList.size() > 0) {
				setBitMapAdapter(mBitmapsList);
				mNoPictureTextView.setVisibility(View.GONE);
			} else {
				mNoPictureTextView.setVisibility(View.VISIBLE);
			}
			// Unlike the media store task, this one hides the indicator only after updating the
			// grid.
			mainActivity.unLoad();
			super.onPostExecute(result);
		}

	}
}
