/*
 * Shows live video for the channel that MyApp holds when the screen is created, then ends with the
 * user's choice. onCreate inflates the layout, binds both buttons to onClick and adds the video
 * fragment. onClick and onKey then finish the activity. back, removeFragmentIPCVideoView,
 * loadingView and unLoadingView rely on the fields that onCreate sets.
 */
package com.prirotor.mdvr.direct;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.FragmentIPCVideoView;

/**
 * Shows the video fragment for the channel stored in MyApp. OK finishes with RESULT_OK; Cancel
 * and the back key finish with RESULT_CANCELED.
 */
public class IPCSwitchActivity extends ActionBarActivity implements View.OnClickListener,DialogInterface.OnKeyListener{
	
	private static final String TAG = "IPCSwitchActivity";
	/**
	 * DEBUG is a compile-time true, so every lifecycle method below logs its name under TAG.
	 */
	private static final boolean DEBUG = true;

	private Button mOkBtn, mCancelBtn;
	private FragmentIPCVideoView mFragmentIPCVideoView;
	private FrameLayout mProgressBarLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(DEBUG) Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.ipc_switch);
		
		mOkBtn=(Button)findViewById(R.id.ipc_bind_ok_btn);
		mOkBtn.setOnClickListener(this);
		
		mCancelBtn=(Button)findViewById(R.id.ipc_bind_cancel_btn);
		mCancelBtn.setOnClickListener(this);
		
		mProgressBarLayout = (FrameLayout)findViewById(R.id.ipc_bind_progressBar);
		
		// The channel is read only once, here, so changing it in MyApp later does not reach the
		// fragment already on screen.
		MyApp myApp = (MyApp)getApplication();
		
		mFragmentIPCVideoView = FragmentIPCVideoView.newInstance(myApp.getChannel());
		// replace drops whatever fragment is already in the container, so a fragment restored by
		// the system after recreation gives way to this new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.ipc_switch_container, mFragmentIPCVideoView).commit();
	
		
	}
	
	public void back(){
		
		this.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		if(DEBUG) Log.d(TAG, "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if(DEBUG) Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		if(DEBUG) Log.d(TAG, "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(DEBUG) Log.d(TAG, "onResume()");
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(DEBUG) Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(DEBUG) Log.d(TAG, "onSaveInstanceState() outState="+outState);
		
		super.onSaveInstanceState(outState);
		
		if(outState == null){
			
			outState = new Bundle();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.ipc_bind_ok_btn:

			IPCSwitchActivity.this.setResult(RESULT_OK);
			IPCSwitchActivity.this.finish();
			
			break;
		case R.id.ipc_bind_cancel_btn:

			IPCSwitchActivity.this.finish();
			
			break;

		}
		
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		boolean handle = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_UP) {

				this.finish();			
			}

			handle = true;
		}

		return handle;
	}
	
	public void removeFragmentIPCVideoView(){
		
		// commit schedules the removal rather than running it at once, and mFragmentIPCVideoView
		// must already have been set by onCreate.
		getSupportFragmentManager().beginTransaction().remove(mFragmentIPCVideoView).commit();		
	}
	
	public void loadingView(){
		
		// Posting to the view's queue lets callers on any thread show the progress overlay, since
		// the visibility change then runs on the UI thread.
		mProgressBarLayout.post(new Runnable(){

			@Override
			public void run() {
				
				mProgressBarLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void unLoadingView(){
		
		mProgressBarLayout.post(new Runnable(){

			@Override
			public void run() {
				
				mProgressBarLayout.setVisibility(View.GONE);
			}
		});
	}

}
