/*
 * Launches the camera app into a temporary media store entry, copies the result into the picture
 * folder on a background task, and previews the last saved photo at reduced size. takePicture
 * creates the entry and starts the camera. onActivityResult either hands the entry to
 * SavePictureTask or deletes it. The task deletes the entry on every path, then re-enables the
 * button and refreshes the preview. mPendingUri and mLastPicturePath survive recreation through
 * the saved state. The progress view and the button come only from the two-argument constructor,
 * so a fragment built with the empty constructor, as the system does, has neither and skips those
 * steps.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.FileUtils;
import com.prirotor.mdvr.direct.util.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes maintenance photos with the phone's camera app. The camera writes into a temporary
 * media store entry; the photo is then copied to Constant.SAVE_PICTURE_FILES_PATH as
 * CAM_<timestamp>.jpg (the name the thumbnails look for), indexed, and shown here.
 * While a photo is pending the given screenshot button stays disabled and the given progress
 * view is shown while the photo is saved.
 */
public class FragmentCamera extends Fragment {
	private static final String TAG = "FragmentCamera";
	/**
	 * onActivityResult ignores results that carry any other request code.
	 */
	private static final int REQUEST_TAKE_PICTURE = 1;
	/**
	 * The preview is decoded at a power-of-two reduction until both sides are at most this many
	 * pixels.
	 */
	private static final int PREVIEW_SIZE = 1024;
	private static final String STATE_PENDING_URI = "pendingUri";
	private static final String STATE_LAST_PICTURE = "lastPicture";

	private View mProgressView;
	private Button mScreenshotButton;
	private ImageView mPreviewImageView;
	private TextView mHintTextView;
	/**
	 * Non-null only between the insert in takePicture and the handling in onActivityResult.
	 */
	private Uri mPendingUri;
	private String mLastPicturePath;

	public FragmentCamera() {
	}

	public FragmentCamera(View progressView, Button screenshotButton) {
		mProgressView = progressView;
		mScreenshotButton = screenshotButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run long enough for this fragment to be recreated.
		if (savedInstanceState != null) {
			// A pending entry restored here can still be handed to the task when the result
			// arrives.
			mPendingUri = savedInstanceState.getParcelable(STATE_PENDING_URI);
			mLastPicturePath = savedInstanceState.getString(STATE_LAST_PICTURE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PENDING_URI, mPendingUri);
		outState.putString(STATE_LAST_PICTURE, mLastPicturePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_camera, container, false);
		mPreviewImageView = (ImageView) v.findViewById(R.id.camera_preview_imageview);
		mHintTextView = (TextView) v.findViewById(R.id.camera_hint_textview);
		// Shows the photo saved before a recreation, or the hint when there is none.
		showPreview();
		return v;
	}

	/**
	 * Opens the camera app. Ends at once, with the screenshot button enabled again, when no
	 * camera app or no media store entry is available.
	 */
	public void takePicture() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "tmp_" + TextUtils.getCurrentTimestamp() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			// The insert can throw or return null; both leave mPendingUri null and lead to the
			// failure branch below.
			mPendingUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			Log.e(TAG, "insert failed", e);
			mPendingUri = null;
		}
		if (mPendingUri == null || intent.resolveActivity(activity.getPackageManager()) == null) {
			// Removes an entry that was created even though the camera cannot be started.
			deletePending();
			TextUtils.showToast(activity, getString(R.string.tv_hasnot_camera));
			setScreenshotEnabled(true);
			return;
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPendingUri);
		// Lets the camera app write into the entry.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TAKE_PICTURE) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && mPendingUri != null) {
			new SavePictureTask(mPendingUri).execute();
		} else {
			deletePending();
			setScreenshotEnabled(true);
		}
		// From here the task owns the entry and deletes it, so the fragment forgets it.
		mPendingUri = null;
	}

	private void deletePending() {
		// With no activity there is no resolver, and the entry is left in place, but the reference
		// is still cleared.
		if (mPendingUri != null && getActivity() != null) {
			getActivity().getContentResolver().delete(mPendingUri, null, null);
		}
		mPendingUri = null;
	}

	private void setScreenshotEnabled(boolean enabled) {
		if (mScreenshotButton != null) {
			mScreenshotButton.setEnabled(enabled);
		}
	}

	private void showPreview() {
		if (mPreviewImageView == null) {
			return;
		}
		Bitmap bitmap = null;
		if (mLastPicturePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mLastPicturePath, options);
			int sampleSize = 1;
			// For a 4000 by 3000 photo, the size goes 1, 2, 4: at 4 it is 1000 by 750, so 4 is
			// used. A file whose bounds fail to decode leaves the size at 1, the bitmap null and
			// the hint shown.
			while (options.outWidth / sampleSize > PREVIEW_SIZE || options.outHeight / sampleSize > PREVIEW_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(mLastPicturePath, options);
		}
		mPreviewImageView.setImageBitmap(bitmap);
		mHintTextView.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Copies the camera's photo into the maintenance folder and drops the temporary entry.
	 * Returns the new file's path, or null when the copy failed.
	 */
	private class SavePictureTask extends AsyncTask<Void, Void, String> {
		private final Uri mUri;
		private final ContentResolver mResolver;

		SavePictureTask(Uri uri) {
			mUri = uri;
			// The resolver is taken here, while the fragment still has its activity, because the
			// background step cannot rely on getActivity.
			mResolver = getActivity().getContentResolver();
		}

		@Override
		protected void onPreExecute() {
			if (mProgressView != null) {
				mProgressView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Makes sure the target folder exists before the file is opened.
			FileUtils.createFile(Constant.SAVE_PICTURE_FILES_PATH);
			File target = new File(Constant.SAVE_PICTURE_FILES_PATH, "CAM_" + TextUtils.getCurrentTimestamp() + ".jpg");
			try {
				InputStream in = mResolver.openInputStream(mUri);
				if (in == null) {
					return null;
				}
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
				// A copy that produced an empty file counts as a failure.
				return target.length() > 0 ? target.getAbsolutePath() : null;
			} catch (IOException e) {
				Log.e(TAG, "copy failed", e);
				// A partly written file is removed when the copy throws.
				target.delete();
				return null;
			} finally {
				// Runs on every path, including a null stream, so the temporary entry never
				// outlives the task.
				mResolver.delete(mUri, null, null);
			}
		}

		@Override
		protected void onPostExecute(String path) {
			if (mProgressView != null) {
				mProgressView.setVisibility(View.GONE);
			}
			// The button is enabled again whether or not the save worked.
			setScreenshotEnabled(true);
			// If the fragment has been detached, neither the toast nor the preview update can run,
			// and mLastPicturePath keeps its old value.
			if (getActivity() == null) {
				return;
			}
			if (path == null) {
				TextUtils.showToast(getActivity(), getString(R.string.camera_save_failed));
				return;
			}
			// Registers the new file through FileUtils.refreshFile before it becomes the preview.
			FileUtils.refreshFile(getActivity(), new File(path));
			mLastPicturePath = path;
			showPreview();
		}
	}
}
