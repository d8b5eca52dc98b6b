/*
 * Builds dialogs that cannot be cancelled and have no title, sized as a fraction of the screen
 * width. It also offers static helpers for screen size and two alert dialogs that send the user to
 * system settings. Each instance keeps its dialog and inflated view in public fields, so callers
 * can look up child views and then call show and dismiss.
 */
package com.prirotor.mdvr.direct.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;

import com.ralvebex.mdvr.direct.R;

public class DialogUtil {
	public Dialog mCommonDialog;

	public View mDialogView;

	/**
	 * Builds the dialog at once; calling getLoadDialog again replaces both the dialog and the
	 * view.
	 */
	public DialogUtil(Activity mActivity, int mLayResourceId, Double mWidthX,
			Double mHeigthX) {
		getLoadDialog(mActivity, mLayResourceId, mWidthX, mHeigthX);
	}
	
	public void getLoadDialog(Activity mActivity, int mLayResourceId, Double mWidthX,
			Double mHeigthX) {
		LayoutInflater mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = mInflater.inflate(mLayResourceId, null);
		mCommonDialog = new Dialog(mActivity,
				R.style.DialogStyle);
		// The back key and outside touches do not close it; the caller must call dismiss.
		mCommonDialog.setCancelable(false);
		mCommonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = mInflater.getContext().getResources()
				.getDisplayMetrics();
		TableLayout.LayoutParams mLayoutParams = new TableLayout.LayoutParams();
		mLayoutParams.weight = 1;
		// Width is a fraction of the screen width and height a fraction of that width, e.g. 1080
		// px, 0.8 and 0.5 give 864 x 432.
		mLayoutParams.width = (int) (dm.widthPixels * mWidthX);
		mLayoutParams.height = (int) (mLayoutParams.width * mHeigthX);
		mCommonDialog.setContentView(mDialogView, mLayoutParams);
	}

	/**
	 * Does nothing unless the dialog is currently showing.
	 */
	public void dismiss() {
		if (mCommonDialog != null && mCommonDialog.isShowing()) {
			mCommonDialog.dismiss();
		}
	}

	public void show() {
		if (mCommonDialog != null)
			mCommonDialog.show();
	}

	/**
	 * Reads the metrics of the activity's default display, in pixels.
	 */
	public static int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * Title and message are assembled from string resources around the permission name; the
	 * positive button opens this app's details page in system settings, and the negative button
	 * only closes the alert.
	 */
	public static void showPermissionManagerDialog(final Context context,final String permissionName) {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.wifi_get_gps_dialog_get)+permissionName+context.getString(R.string.wifi_get_gps_dialog_permission_denied)) //设置标题
		.setMessage(context.getString(R.string.wifi_get_gps_dialog_in_package_open)+context.getString(com.garritix.seekbar.R.string.app_name)+context.getString(R.string.wifi_get_gps_dialog_permission_manage)+permissionName+context.getString(R.string.wifi_get_gps_dialog_opened)) //设置内容
		.setNegativeButton(context.getString(R.string.wifi_get_gps_dialog_cancel),null)
		.setPositiveButton(context.getString(R.string.wifi_get_gps_dialog_go_set), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {  
			       //跳到程序设置界面
			       Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			       // The "package:" URI points the settings screen at this app.
			       Uri uri = Uri.parse("package:" + context.getPackageName());  
			       intent.setData(uri);  
			       context.startActivity(intent);  
			}}).show();
	}
	
	public static void showLocServiceDialog(final Context context) {
		// A null context shows nothing.
		if (context != null) {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.wifi_get_gps_dialog_title))
					.setMessage(context.getString(R.string.wifi_get_gps_dialog_message))
					.setNegativeButton(context.getString(R.string.wifi_get_gps_dialog_cancel), null)
					.setPositiveButton(context.getString(R.string.wifi_get_gps_dialog_go_set),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// NEW_TASK allows the settings screen to be started from a
									// context that is not an activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										context.startActivity(intent);
									} catch (ActivityNotFoundException ex) {
										// If no location settings screen exists, the general
										// settings screen is tried, and a failure there is
										// ignored.
										intent.setAction(android.provider.Settings.ACTION_SETTINGS);
										try {
											context.startActivity(intent);
										} catch (Exception e) {

										}
									}
								}
							})
					.show();
		}
	}
}
