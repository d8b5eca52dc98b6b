/*
 * Lets the user pick a vehicle by brand, model, year and displacement from the catalog that
 * mOBDLoader.Search() builds, then uploads the matching file over HTTP to the device at the app's
 * IP and shows the upgrade's progress. Each onResume starts two AsyncTasks: one scans the catalog
 * and fills the brand spinner, and one reads the device's OBD version and engine type. Brand,
 * model and year selections cascade downward, each level refilling every spinner below it. An
 * upgrade the device accepts sets isUpgrade, starts a polling thread and arms a seven-minute
 * timeout; setProgress, the timeout or onDestroy clears the flag, which also stops the polling
 * loop and the back-key block. A separate button sends a hex engine id to the device from a worker
 * thread.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ELDATRO.Upgrade.HttpGetUtil;
import com.ELDATRO.Upgrade.HttpPostUtil;
import com.ELDATRO.Upgrade.OBDLoader;
import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.common.EngineType;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog.onCancelListener;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog.onOkListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the click handler for all four of its buttons and as the dialog's key listener;
 * callers attach the optional ok/cancel callbacks before showing it.
 */
public class FragmentOBDUpgradeDialog extends DialogFragment implements OnClickListener, OnKeyListener {

	/**
	 * Called on the ok click before the confirmation dialog opens, so it fires even if the user
	 * then declines.
	 */
	public interface OnOkListener {
		public void onOkListener();
	}

	/**
	 * Called before dismiss() when the cancel button is pressed.
	 */
	public interface OnCancelListener {
		public void onCancelListener();
	}

	/**
	 * Gates only some of the logging; many Log calls run regardless.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentOBDUpgradeDialog";
	private OnOkListener mOnOKListener;
	private OnCancelListener mOnCancelListener;
	private QueryOBDFileTask mQueryOBDFileTask;
	private QueryVersionTask mQueryVersionTask;
	private LinearLayout mLoaingView;
	private TextView mLoadingTextView;
	private RelativeLayout mUpgradingView;
	private ProgressBar mUpgradingProgressBar;
	private TextView mUpgradingStateTextView;
	private TextView mUpgradingProgressTextView;
	private Button mUpgradingCloseButton;
	private Spinner mBrandsSpinner;
	private ArrayAdapter<String> mBrandsAdapter;
	private Spinner mVehicleTypeSpinner;
	private ArrayAdapter<String> mVehicleTypeAdapter;
	private Spinner mYearsSpinner;
	private ArrayAdapter<String> mYearsAdapter;
	private Spinner mDisplacementSpinner;
	private ArrayAdapter<String> mDisplacementAdapter;
	private TextView mVersionTextView;
	private TextView mEngineModelIdTextView;
	private TextView mEngineModelNameTextView;
	private LinearLayout mEngineModelLl;
	private EditText mDemarcateEditText;
	private Button mSettingButton;
	/**
	 * Repeat interval in ms for the timeout task; it cancels itself on its first run, so in
	 * practice it fires once.
	 */
	private final int period = 10;
	/**
	 * 60 * 1000 * 7 = 420000 ms, the seven minutes an upgrade may run before it is marked as timed
	 * out.
	 */
	private final int delay = 60 * 1000 * 7;
	/**
	 * One Timer for the fragment's life; each setTimer() call schedules a new task on it.
	 */
	private final Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	/**
	 * True from the device accepting an upgrade until success, error, timeout or onDestroy; read
	 * by the polling thread, the timer task and onKey.
	 */
	private boolean isUpgrade;
	/**
	 * Holds the catalog that Search() fills; the spinner listeners and upgradeOBD query it, and
	 * onDestroy sets it to null.
	 */
	public OBDLoader mOBDLoader = new OBDLoader();
	/**
	 * Current cascade selections, kept in step by the spinner listeners; upgradeOBD reads the
	 * spinners directly rather than these fields.
	 */
	private String mBrand = "";
	private String mVehicleType = "";
	private String mDisplacement = "";
	private String mYear = "";
	private UpgradeOBDTask mUpgradeOBDTask;
	private MyApp app;
	private String ip = "";

	public static FragmentOBDUpgradeDialog newInstance() {
		FragmentOBDUpgradeDialog dialog = new FragmentOBDUpgradeDialog();
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an attached activity; the application context is cast to MyApp to reach the device
		// IP.
		app = (MyApp) getActivity().getApplicationContext();
		ip=app.getIp();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.obd_upgrade, null);
		mVersionTextView = (TextView) v.findViewById(R.id.obd_upgrade_version_textview);
		mEngineModelIdTextView = (TextView) v.findViewById(R.id.obd_upgrade_engine_model_id);
		mEngineModelLl = (LinearLayout) v.findViewById(R.id.obd_upgrade_engine_model_ll);
		mEngineModelNameTextView = (TextView) v.findViewById(R.id.obd_upgrade_engine_model_name);
		mDemarcateEditText = (EditText) v.findViewById(R.id.obd_upgrade_engine_type_edittext);
		mDemarcateEditText.clearFocus();
		
		mSettingButton = (Button) v.findViewById(R.id.obd_upgrade_set_button);
		mSettingButton.setOnClickListener(this);
		mBrandsSpinner = (Spinner) v.findViewById(R.id.obd_upgrade_brands_spinner);
		mBrandsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		mBrandsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mBrandsSpinner.setAdapter(mBrandsAdapter);
		// Refills model, year and displacement from the catalog itself instead of waiting for the
		// lower spinners' listeners, so all three match the new brand as soon as this returns.
		mBrandsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mBrand = (String) mBrandsSpinner.getSelectedItem();
				Set<String> mVehicleTypeSet = mOBDLoader.getModel(mBrand);
				Log.d(TAG, "mBrand=" + mBrand + " mVehicleTypeSet.size()=" + mVehicleTypeSet.size());
				mVehicleTypeAdapter.clear();
				// Empty entries from the catalog are skipped; the same filter is applied at every
				// level.
				for (String mVehicleType : mVehicleTypeSet) {
					if (!"".equals(mVehicleType)) {
						mVehicleTypeAdapter.add(mVehicleType);
					}
				}
				// If a brand has no models, getSelectedItem() returns null here and that null is
				// passed on to getYear().
				mVehicleTypeSpinner.setSelection(0); // 1.设置
				// Reading back the item at index 0 makes mVehicleType the new brand's first model,
				// not the model left over from the previous brand.
				mVehicleType = (String) mVehicleTypeSpinner.getSelectedItem(); // 2.需要重新获取一遍
				Set<String> mYearsSet = mOBDLoader.getYear(mBrand, mVehicleType);
				Log.d(TAG, "mBrand=" + mBrand + " mVehicleType=" + mVehicleType + " mYearsSet.size()=" + mYearsSet.size());
				mYearsAdapter.clear();
				for (String mYear : mYearsSet) {
					if (!"".equals(mYear)) {
						mYearsAdapter.add(mYear);
					}
				}			
				mYearsSpinner.setSelection(0); // 1.设置
				mYear = (String) mYearsSpinner.getSelectedItem(); // 2.需要重新获取一遍
				Set<String> mDisplacementSet = mOBDLoader.getDisplace(mBrand, mVehicleType, mYear);
				Log.d(TAG, "mBrand=" + mBrand + " mVehicleType=" + mVehicleType + " mYear=" + mYear + " mDisplacementSet.size()=" + mDisplacementSet.size());
				mDisplacementAdapter.clear();
				for (String mDisplacement : mDisplacementSet) {
					if (!"".equals(mDisplacement)) {
						mDisplacementAdapter.add(mDisplacement);
					}
				}
				mDisplacementSpinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Same cascade one level down: a model change refills years and displacements only.
		mVehicleTypeSpinner = (Spinner) v.findViewById(R.id.obd_upgrade_vehicle_type_spinner);
		mVehicleTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		mVehicleTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mVehicleTypeSpinner.setAdapter(mVehicleTypeAdapter);
		mVehicleTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mVehicleType = (String) mVehicleTypeSpinner.getSelectedItem(); // 1.设置
				Set<String> mYearsSet = mOBDLoader.getYear(mBrand, mVehicleType);
				Log.d(TAG, "mBrand=" + mBrand + " mVehicleType=" + mVehicleType + " mYearsSet.size()=" + mYearsSet.size());
				mYearsAdapter.clear();
				for (String mYear : mYearsSet) {
					if (!"".equals(mYear)) {
						mYearsAdapter.add(mYear);
					}
				}			
				mYearsSpinner.setSelection(0); // 1.设置
				mYear = (String) mYearsSpinner.getSelectedItem(); // 2.需要重新获取一遍
				Set<String> mDisplacementSet = mOBDLoader.getDisplace(mBrand, mVehicleType, mYear);
				Log.d(TAG, "mBrand=" + mBrand + " mVehicleType=" + mVehicleType + " mYear=" + mYear + " mDisplacementSet.size()=" + mDisplacementSet.size());
				mDisplacementAdapter.clear();
				for (String mDisplacement : mDisplacementSet) {
					if (!"".equals(mDisplacement)) {
						mDisplacementAdapter.add(mDisplacement);
					}
				}
				mDisplacementSpinner.setSelection(0); // 1.设置
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A year change refills only the displacements.
		mYearsSpinner = (Spinner) v.findViewById(R.id.obd_upgrade_years_spinner);
		mYearsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		mYearsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mYearsSpinner.setAdapter(mYearsAdapter);
		mYearsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mYear = (String) mYearsSpinner.getSelectedItem(); // 1.设置
				Set<String> mDisplacementSet = mOBDLoader.getDisplace(mBrand, mVehicleType, mYear);
				Log.d(TAG, "mBrand=" + mBrand + " mVehicleType=" + mVehicleType + " mYear=" + mYear + " mDisplacementSet.size()=" + mDisplacementSet.size());
				mDisplacementAdapter.clear();
				for (String mDisplacement : mDisplacementSet) {
					if (!"".equals(mDisplacement)) {
						mDisplacementAdapter.add(mDisplacement);
					}
				}
				mDisplacementSpinner.setSelection(0); // 1.设置
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mDisplacementSpinner = (Spinner) v.findViewById(R.id.obd_upgrade_displacement_spinner);
		mDisplacementAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		mDisplacementAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mDisplacementSpinner.setAdapter(mDisplacementAdapter);
		// The lowest level only records its value, which is used just for logging.
		mDisplacementSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mDisplacement = (String) mDisplacementSpinner.getSelectedItem();
				Log.d(TAG, "mDisplacement=" + mDisplacement);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		v.findViewById(R.id.ok_btn).setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);

		mLoaingView = (LinearLayout) v.findViewById(R.id.obd_upgrade_loading_linearlayout);
		mLoadingTextView = (TextView) v.findViewById(R.id.obd_upgrade_loading_textview);

		mUpgradingView = (RelativeLayout) v.findViewById(R.id.obd_upgrade_upgrading_linearlayout);
		mUpgradingProgressBar = (ProgressBar) v.findViewById(R.id.obd_upgrade_upgrading_seekbar);
		// Matches the 0..100 range that setProgress clamps percent into.
		mUpgradingProgressBar.setMax(100);
		mUpgradingStateTextView = (TextView) v.findViewById(R.id.obd_upgrade_upgrading_state_textview);
		mUpgradingProgressTextView = (TextView) v.findViewById(R.id.obd_upgrade_upgrading_progress_textview);
		mUpgradingCloseButton = (Button) v.findViewById(R.id.obd_upgrade_upgrading_colse_button);
		mUpgradingCloseButton.setOnClickListener(this);

		dialog.setContentView(v);
		// Outside touches can't close the dialog; the back key goes through onKey, which blocks it
		// during an upgrade.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(this);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The window takes the display's full width and its height minus 48 pixels.
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
		lp.width = width;
		lp.height = height - 48;
		dialogWindow.setAttributes(lp);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// permitAll lifts every StrictMode thread-policy check for the thread that runs
			// onCreateDialog.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Any earlier query is cancelled before a new one starts, so each return to the foreground
		// rescans the catalog and rereads the version.
		if (null != mQueryOBDFileTask) {
			mQueryOBDFileTask.cancel(true);
			mQueryOBDFileTask = null;
		}
		mQueryOBDFileTask = new QueryOBDFileTask();
		mQueryOBDFileTask.execute();
		
		
		if (null != mQueryVersionTask) {
			mQueryVersionTask.cancel(true);
			mQueryVersionTask = null;
		}
		mQueryVersionTask = new QueryVersionTask();
		mQueryVersionTask.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		// A task cancelled with cancel(true) gets its thread interrupted, and AsyncTask then calls
		// onCancelled instead of onPostExecute, so no UI update follows.
		if (null != mQueryOBDFileTask) {
			mQueryOBDFileTask.cancel(true);
			mQueryOBDFileTask = null;
		}
		if (null != mQueryVersionTask) {
			mQueryVersionTask.cancel(true);
			mQueryVersionTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the polling loop exit after its current pass and makes a pending
		// timeout task do nothing.
		isUpgrade = false;
		mOBDLoader = null;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			if (null != mOnOKListener) {
				mOnOKListener.onOkListener();
			}
			// The upgrade itself starts only after the user confirms in the FragmentCommonDialog
			// opened here.
			upgradeOBD();
			break;
		case R.id.cancel_btn:
			if (null != mOnCancelListener) {
				mOnCancelListener.onCancelListener();
			}
			dismiss();
			break;
		case R.id.obd_upgrade_set_button:

			String dS = mDemarcateEditText.getText().toString();

			// Empty input shows the "required" error and sends nothing.
			if ("".equals(dS)) {
				mDemarcateEditText.setError(getActivity().getResources().getString(R.string.required));
				break;
			}
			
			// For "0x1A" this gives 26, and the request then carries engineID=26 in decimal.
			int engineId = verifyEngineId(dS);
			if(engineId == -1){
				mDemarcateEditText.setError(getActivity().getResources().getString(R.string.obd_upgrade_demarcate_inputfail));
				break;
			}
			// Stays disabled until setDemarcateResult re-enables it, which blocks a second request
			// while one is running.
			mSettingButton.setEnabled(false);
			// The request runs on its own thread, off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						HttpGetUtil u = new HttpGetUtil("http://"+ip+"/WAP/device.rsp?opt=obd&cmd=demarcate&engineID="+engineId);
						String result = u.read();
						Log.v(TAG, "demarcate result = "+result);
						JSONObject ret = new JSONObject(result);
						int retCode = -1;
						// A reply without a "result" field, a network or a JSON error reports -1.
						if(ret.has("result")){
							// The cast throws if "result" isn't an integer; the catch below then
							// reports -1.
							retCode = (Integer)ret.get("result");	
						}
						setDemarcateResult(retCode);
						
					}catch(Exception e){
						e.printStackTrace();
						setDemarcateResult(-1);
					}
				}
			}).start();
			
		
			break;
		case R.id.obd_upgrade_upgrading_colse_button:
			hideUpgrading();
			break;
		}
	}

	/*
	 * 解析十六进制数
	 */
	private int verifyEngineId(String engineTypeHex) {
		// The input needs a "0x" or "0X" marker: " 0x1A ".trim().split("0x") gives ["", "1A"], two
		// parts, so "1A" is parsed as hex into 26. "1A" splits into one part and returns -1, and
		// "0xFFFFFFFF" overflows int, so parseInt throws and -1 is returned.
		int result = -1;
		try {
			String[] tempSZ1 = engineTypeHex.trim().split("0x");
			String[] tempSZ2 = engineTypeHex.trim().split("0X");
			if (tempSZ1.length == 2) {
				result = Integer.parseInt(tempSZ1[1], 16);
			} else if (tempSZ2.length == 2) {
				result = Integer.parseInt(tempSZ2[1], 16);
			} else {
				result = -1;
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	/*
	 * 标定结果
	 */
	private void setDemarcateResult(final int result){
		// Toasts are shown only for -1 (failure) and 0 (success). The set button is re-enabled for
		// any code that arrives here, unless the dialog was closed before the reply came.
		if (getActivity() == null) {
			return;
		}
		// Called from the worker thread, so the toast and the button change are posted to the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(result == -1){
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.obd_upgrade_not_demarcate_fail),
							Toast.LENGTH_SHORT).show();
				}else if(result == 0){
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.obd_upgrade_not_demarcate_success),
							Toast.LENGTH_SHORT).show();
				}
				
				mSettingButton.setEnabled(true);
				
			}
		});
		
	}
	public void setOnOKListener(OnOkListener listener) {
		mOnOKListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mOnCancelListener = listener;
	}
	
	
	
	/**
	 * Called from background threads, both by the upgrade task and by the polling loop. Any
	 * non-zero result ends the run, stops the timeout and shows the close button. -1 shows the
	 * acquisition failure, 9 the upgrade failure, and 10 success at 100%. Other non-zero codes
	 * leave the state text as it was.
	 */
	public void setProgress(final int result, final int percent) {
		if (getActivity() == null) {
			return; // the dialog was closed
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: (0, 57) shows 57% and the run goes on. (0, 130) is clamped to 100 and
				// shows success. (0, -4) shows 0%.
				if (result != 0) {
					// 升级报错
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					isUpgrade = false;
					mUpgradingCloseButton.setVisibility(View.VISIBLE);
					if (result == -1) {
						mUpgradingStateTextView.setTextColor(Color.RED);
						mUpgradingStateTextView.setText(getActivity().getResources().getString(R.string.obd_upgrade_acquisition_fail));

					} else if (result == 9) {
						mUpgradingStateTextView.setTextColor(Color.RED);
						mUpgradingStateTextView.setText(getActivity().getResources().getString(R.string.obd_upgrade_fail));
					} else if (result == 10) {
						mUpgradingProgressBar.setProgress(100);
						mUpgradingProgressTextView.setText("100%");
						mUpgradingStateTextView.setTextColor(Color.GREEN);
						mUpgradingStateTextView.setText(getActivity().getResources().getString(R.string.obd_upgrade_success));

					}
				} else {
					// With code 0 the percent is clamped to 0..100. Reaching 100 shows success and
					// cancels the timeout and the polling.
					int value = percent;
					if (value < 0)
						value = 0;
					if (value >= 100) {
						value = 100;
						if (mTimerTask != null) {
							mTimerTask.cancel();
							mTimerTask = null;
						}
						isUpgrade = false;
						mUpgradingCloseButton.setVisibility(View.VISIBLE);
						mUpgradingStateTextView.setTextColor(Color.GREEN);
						mUpgradingStateTextView.setText(getActivity().getResources().getString(R.string.obd_upgrade_success));
					}
					mUpgradingProgressBar.setProgress(value);
					mUpgradingProgressTextView.setText(value + "%");
				}
			}
		});
	}

	/**
	 * The task is first due after 420000 ms. On its first run it cancels itself and clears
	 * mTimerTask, so the 10 ms repeats never follow. It then marks a timeout on the UI thread only
	 * if the run is still active. setProgress cancels it first when the upgrade finishes in time.
	 */
	public void setTimer() {
		mTimerTask = new TimerTask() {
			public void run() {
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				// Timer callbacks run on the Timer's thread, so the view changes are posted to the
				// UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isUpgrade) {
							isUpgrade = false;
							mUpgradingStateTextView.setTextColor(Color.RED);
							mUpgradingStateTextView.setText(getActivity().getResources().getString(R.string.obd_upgrade_timeout));
							mUpgradingCloseButton.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};
		// Each call overwrites mTimerTask, so only the newest task can be cancelled through the
		// field.
		mTimer.schedule(mTimerTask, delay, period);
	}

	/**
	 * The views exist only after onCreateDialog, so calls made earlier do nothing.
	 */
	public void showLoading(String text) {
		if (null != mLoaingView) {
			mLoadingTextView.setText(text);
			mLoaingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (null != mLoaingView) {
			mLoadingTextView.setText("");
			mLoaingView.setVisibility(View.GONE);
		}
	}

	public void showUpgrading() {
		if (null != mUpgradingView) {
			mUpgradingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the panel back in its starting state (0%, white "upgrading" text, close button hidden)
	 * for the next run. The close button that calls this is shown only after setProgress or the
	 * timeout has ended a run.
	 */
	public void hideUpgrading() {
		if (null != mUpgradingView) {
			mUpgradingView.setVisibility(View.GONE);
			mUpgradingProgressBar.setProgress(0);
			mUpgradingStateTextView.setTextColor(Color.WHITE);
			mUpgradingStateTextView.setText(getActivity().getResources().getString(R.string.obd_upgrade_upgrading));
			mUpgradingProgressTextView.setText("0%");
			mUpgradingCloseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the confirmation dialog. Only its OK path looks up the upgrade file, using the four
	 * spinners' current items.
	 */
	public void upgradeOBD() {
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new onOkListener() {
			@Override
			public void okListener() {
				Log.d(TAG, "GetUpgradeFile(" + mBrandsSpinner.getSelectedItem() + ", " + mVehicleTypeSpinner.getSelectedItem() + ", " + mYearsSpinner.getSelectedItem() + ", " + mDisplacementSpinner.getSelectedItem() + ")");
				File file = mOBDLoader.GetUpgradeFile((String) mBrandsSpinner.getSelectedItem(), (String) mVehicleTypeSpinner.getSelectedItem(), (String) mYearsSpinner.getSelectedItem(), (String) mDisplacementSpinner.getSelectedItem());
				// No file for that combination gives a toast, and no upgrade starts.
				if (file == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.obd_upgrade_not_exist_file), Toast.LENGTH_SHORT).show();
				} else {
					Log.d(TAG, "file path=" + file.getPath());
					// A previous upgrade task is cancelled before a new one starts, so one task
					// field tracks the latest upload.
					if (null != mUpgradeOBDTask) {
						mUpgradeOBDTask.cancel(true);
						mUpgradeOBDTask = null;
					}
					mUpgradeOBDTask = new UpgradeOBDTask();
					mUpgradeOBDTask.execute(new File[] { file });

				}

			}
		});
		dialog.setOnCancelListener(new onCancelListener() {
			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(getResources().getString(R.string.obd_upgrade));
		dialog.setContent(getResources().getString(R.string.upgrade_message));
		dialog.show(getActivity().getSupportFragmentManager(), TAG);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (DEBUG)
			Log.d(TAG, "onKey(" + KeyEvent.keyCodeToString(keyCode) + ")");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (KeyEvent.ACTION_UP == event.getAction()) {
				if (isUpgrade) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shows the loading panel, runs the catalog scan off the UI thread, then fills the brand
	 * spinner and hides the panel on the UI thread.
	 */
	private class QueryOBDFileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(getResources().getString(R.string.obd_upgrade_query));
		}

		@Override
		protected Void doInBackground(Void... params) {
			mOBDLoader.Search();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (DEBUG)
				Log.d(TAG, "onPostExecute()");

			Set<String> mBrandSet = mOBDLoader.getBrand();
			Log.d(TAG, "mBrandSet.size()=" + mBrandSet.size());
			mBrandsAdapter.clear();
			for (String mBrand : mBrandSet) {
				if (!"".equals(mBrand)) {
					mBrandsAdapter.add(mBrand);
				}
			}
			// Selects the first brand; the brand listener, when it fires, fills the lower
			// spinners.
			mBrandsSpinner.setSelection(0);
			hideLoading();
		}
	}
	/**
	 * Returns a map only when the device replies result 0 and both "version" and "enginetype" are
	 * present; getString throws on a missing key, the catch returns null, and nothing is shown.
	 */
	private class QueryVersionTask extends AsyncTask<Void, Void, Map<String,String>> {
		

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			try{
				HttpPostUtil u = new HttpPostUtil("http://"+ip+"/WAP/device.rsp?opt=obd&cmd=getobdversion");
				byte[] b = u.send();
				String result = new String(b);
				JSONObject ret = new JSONObject(result);
				if(ret.has("result")){
					if(ret.getInt("result")==0){

						String obdVerison = ret.getString("version");

						String engineType = ret.getString("enginetype");
						
						Map<String,String> map = new HashMap<String,String>();
						map.put("version",obdVerison);
						map.put("enginetype", engineType);
						return map;
					}
				}
			}catch(Exception e){e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String,String> result) {
			super.onPostExecute(result);
			if(result!=null){
				mVersionTextView.setText(result.get("version"));
				String engineModelId = result.get("enginetype");

				if(engineModelId!=null){
					if(engineModelId.equals("UNKNOWN") || engineModelId.equals("")){
						Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
						mEngineModelIdTextView.setText("");
					}else{
						// The device reports the engine type in decimal; it is shown in hex, so
						// "26" becomes "0x1a", since toHexString uses lowercase.
						int id = Integer.parseInt(engineModelId);
						String engineHexModelID = "0x"+Integer.toHexString(id);
						mEngineModelIdTextView.setText(engineHexModelID);

						// A code of -1 from EngineType hides the engine-name row; any other code
						// is used as a string resource for the name.
						int code = EngineType.parseCode(id);
						if(code == -1){
							mEngineModelLl.setVisibility(View.GONE);
						}else{
							mEngineModelLl.setVisibility(View.VISIBLE);
							mEngineModelNameTextView.setText(getString(code));
						}
					}
				}
			}
		}
	}
	/**
	 * Uploads the file and, if the device accepts it, hands further progress to a polling thread;
	 * the return value is always -1 and onPostExecute only logs.
	 */
	private class UpgradeOBDTask extends AsyncTask<File, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (DEBUG)
				Log.d(TAG, "onPreExecute()");
			showUpgrading();
		}

		@Override
		protected Integer doInBackground(File... params) {
			if (DEBUG)
				Log.d(TAG, "doInBackground()");
			if (DEBUG)
				Log.d(TAG, "path=" + params[0].getPath());
			try{
				HttpPostUtil u = new HttpPostUtil("http://"+ip+"/WAP/device.rsp?opt=obd&cmd=upgrade");
				// The file is sent under the parameter name "upgrade".
				u.addFileParameter("upgrade", params[0]);
				byte[] b = u.send();
				String result = new String(b);
				Log.v(TAG, "upgrade result = "+result);
				JSONObject ret = new JSONObject(result);
				int retCode = -1;
				int percent = 0;
				if(ret.has("result")){
					retCode = (Integer)ret.get("result");					
					// Any code other than -1 must come with an integer "percent"; without it the
					// call throws and the catch reports -1.
					if (retCode != -1) {
						percent = (Integer)ret.get("percent");
					}
					if(retCode==0){
						
						// Delays both the start of polling and the first setProgress call by 4000
						// ms after the device accepts the file.
						Thread.sleep(4000);
					
						// Must be set before the polling thread starts, or its while condition
						// would be false and it would end at once.
						isUpgrade = true;
						setTimer();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Polls every 3 s until setProgress (non-zero code or 100%), the
								// timeout or onDestroy clears isUpgrade. A failed poll is only
								// logged and the loop goes on, and a reply without "result" skips
								// setProgress for that pass.
								while (isUpgrade) {
									try {
										HttpGetUtil u = new HttpGetUtil("http://"+ip+"/WAP/device.rsp?opt=obd&cmd=getUpgradeState");
										String result = u.read();
										Log.v(TAG, "state result = " + result);
										JSONObject ret = new JSONObject(result);
										int retCode = -1;
										int percent = 0;
										if (ret.has("result")) {
											retCode = (Integer) ret.get("result");
											if (retCode != -1) {
												percent = (Integer) ret.get("percent");
											}
											setProgress(retCode, percent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										Thread.sleep(3 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}
				// A reply without "result" reports -1, a failure, as does any error below.
				setProgress(retCode, percent);
			}catch(Exception e){
				e.printStackTrace();
				// Any error before or during the upload shows the acquisition failure state
				// through setProgress(-1, 0).
				setProgress(-1, 0);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (DEBUG)
				Log.d(TAG, "onPostExecute()");
		}
	}
}
