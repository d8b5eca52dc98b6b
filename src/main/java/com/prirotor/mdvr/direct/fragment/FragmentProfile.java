/*
 * Runs a device profile screen: a column of focusable rows on the left, each with a text and an
 * icon, beside a detail area (R.id.profile_detail) that child fragments fill. Focus does the
 * selecting. onFocusChange plays a click, switches the row to its selected colour and icon, and
 * calls onItemClickHandler. That handler stores the row index in currentItem and replaces the
 * detail area with the matching child fragment; when a row loses focus, its selector resources
 * come back. currentItem is saved in onSaveInstanceState and read back in onCreateView, where the
 * matching row asks for focus again, and onDetach clears the child fragment manager field by
 * reflection.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.maintenance.FragmentDeviceHWConfig;
import com.prirotor.mdvr.direct.maintenance.FragmentDeviceMaintenance;

import java.lang.reflect.Field;

public class FragmentProfile extends Fragment implements View.OnFocusChangeListener
																{

    /**
     * Argument keys used by newInstance to write the two strings and by onCreate to read them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "FragmentProfile";
    /**
     * Gates the lifecycle logs; onFocusChange logs some rows without checking it.
     */
    private static final boolean DEBUG = true;
    /**
     * Row indices kept in currentItem and dispatched by onItemClickHandler; GREEN_DRIVE has no row
     * bound in onCreateView and no case in onFocusChange.
     */
    private static final int BASE_INFO = 0;
    private static final int DEVICE_MODULE = 1;
    private static final int STORAGE_DEVICE = 2;
    private static final int VERSION_INFO = 3;
    private static final int GREEN_DRIVE = 4;
    private static final int OTHER_INFO = 5;
    private static final int OPERATIONS = 6;
    private static final int HW_CONFIG = 7;
    /**
     * Bundle key under which currentItem is saved and restored.
     */
    private static final String CURRENT_ITEM = "currentItem";
    
    /**
     * Text and icon of each left-hand row, bound in onCreateView and restyled in onFocusChange
     * whenever that row gains or loses focus.
     */
    private TextView mBaseInfoTextView;
    private ImageView mBaseInfoImageView;
    private TextView mDeviceModuleTextView;
    private ImageView mDeviceModuleImageView;
    private TextView mStorageDeviceTextView;
    private ImageView mStorageDeviceImageView;
    private TextView mVersionInfoTextView;
    private ImageView mVersionInfoImageView;
    private TextView mOperationsTextView;
    private ImageView mOperationsImageView;
    private TextView mHWConfigTableTextView;
    private ImageView mHWConfigTableImageView;
    private TextView mOtherTextView;
    private ImageView mOtherImageView;
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach only when the host activity is a MainActivity.
     */
    private MainActivity mainActivity;
    
    /**
     * Index of the selected row, one of the constants above; it defaults to 0 (BASE_INFO) and is
     * written by onItemClickHandler.
     */
    private int currentItem;
	private View loadingView;

    /**
     * Packs both strings into the argument Bundle so onCreate can read them back after the
     * framework recreates the fragment, which it does through the empty constructor below.
     */
    public static FragmentProfile newInstance(String param1, String param2) {
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public FragmentProfile() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 if (DEBUG)Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    
    @Override
    public void onStart() {
    	 if (DEBUG)Log.d(TAG, "onStart()");
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	 if (DEBUG)Log.d(TAG, "onStop()");
    	super.onStop();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        if (DEBUG)Log.d(TAG, "onPause()");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        if (DEBUG)Log.d(TAG, "onResume()");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        if (DEBUG)Log.d(TAG, "onDestroy()");
    }
    
    @Override
    public void onAttach(Activity activity) {
    	 if (DEBUG)Log.d(TAG, "onAttach()");
    	// Any other host leaves mainActivity unchanged; the cast runs before super.onAttach.
    	if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}
    	super.onAttach(activity);
    }
    
    @Override
    public void onDestroyView() {
    	 if (DEBUG)Log.d(TAG, "onDestroyView()");
    	super.onDestroyView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (DEBUG)Log.d(TAG, "onCreateView("+savedInstanceState+"),mCurrentItem="+currentItem);
    	// Only a recreated fragment has a Bundle here; otherwise currentItem keeps the value
    	// already in this instance, so a view rebuilt from the back stack selects the same row as
    	// before. For example, a saved 3 restores VERSION_INFO, the version row requests focus,
    	// and its detail is shown once focus lands.
    	if(savedInstanceState != null){
    		currentItem = savedInstanceState.getInt(CURRENT_ITEM);
    	}
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.device_profile, container, false);
        // Each row follows one pattern: attach this fragment as the focus listener, keep its text
        // and icon, and request focus if it is the saved item. The listener is set before
        // requestFocus, so the focus change is delivered to onFocusChange.
        RelativeLayout mBaseInfoRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_base_info_relativeLayout);
        mBaseInfoRelativeLayout.setOnFocusChangeListener(this);
        mBaseInfoTextView = (TextView) v.findViewById(R.id.profile_left_base_info_textview);
        mBaseInfoImageView = (ImageView) v.findViewById(R.id.profile_left_base_info_imageview);
        if(currentItem == BASE_INFO)mBaseInfoRelativeLayout.requestFocus();
        
        RelativeLayout mDeviceModuleRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_device_module_relativeLayout);
        mDeviceModuleRelativeLayout.setOnFocusChangeListener(this);
        mDeviceModuleTextView = (TextView) v.findViewById(R.id.profile_left_device_module_textview);
        mDeviceModuleImageView = (ImageView) v.findViewById(R.id.profile_left_device_module_imageview);
        if(currentItem == DEVICE_MODULE)mDeviceModuleRelativeLayout.requestFocus();
        
        RelativeLayout mStorageDeviceRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_storage_device_relativeLayout);
        mStorageDeviceRelativeLayout.setOnFocusChangeListener(this);
        mStorageDeviceTextView = (TextView) v.findViewById(R.id.profile_left_storage_device_textview);
        mStorageDeviceImageView = (ImageView) v.findViewById(R.id.profile_left_storage_device_imageview);
        if(currentItem == STORAGE_DEVICE)mStorageDeviceRelativeLayout.requestFocus();
        
        RelativeLayout mVersionInfoRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_version_info_relativeLayout);
        mVersionInfoRelativeLayout.setOnFocusChangeListener(this);
        mVersionInfoTextView = (TextView) v.findViewById(R.id.profile_left_version_info_textview);
        mVersionInfoImageView = (ImageView) v.findViewById(R.id.profile_left_version_info_imageview);
        if(currentItem == VERSION_INFO)mVersionInfoRelativeLayout.requestFocus();
        
        RelativeLayout mOperationsRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_operations_relativeLayout);
        mOperationsRelativeLayout.setOnFocusChangeListener(this);
        mOperationsTextView = (TextView) v.findViewById(R.id.profile_left_operations_textview);
        mOperationsImageView = (ImageView) v.findViewById(R.id.profile_left_operations_imageview);
        if(currentItem == OPERATIONS)mOperationsRelativeLayout.requestFocus();
        
        RelativeLayout mOtherRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_other_info_relativeLayout);
        mOtherRelativeLayout.setOnFocusChangeListener(this);
        mOtherTextView = (TextView) v.findViewById(R.id.profile_left_other_info_textview);
        mOtherImageView = (ImageView) v.findViewById(R.id.profile_left_other_info_imageview);
        if(currentItem == OTHER_INFO)mOtherRelativeLayout.requestFocus();
        
        RelativeLayout mHWConfigTableRelativeLayout = (RelativeLayout) v.findViewById(R.id.profile_left_hwconfig_table_relativeLayout);
        mHWConfigTableRelativeLayout.setOnFocusChangeListener(this);
        mHWConfigTableTextView = (TextView) v.findViewById(R.id.profile_left_hwconfig_table_textview);
        mHWConfigTableImageView = (ImageView) v.findViewById(R.id.profile_left_hwconfig_table_imageview);
        if(currentItem == HW_CONFIG)mHWConfigTableRelativeLayout.requestFocus();
        
        // The progress view is looked up here but is not used by the code in this class.
        loadingView = v.findViewById(R.id.profile_progressBar);
        return v;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	if(DEBUG)Log.d(TAG, "onSaveInstanceState("+outState+")");
    	// A fresh Bundle is used if none was supplied, so the putInt below always has a target.
    	if(outState == null){
    		outState = new Bundle();
    	}
    	// Pairs with the restore in onCreateView.
    	outState.putInt(CURRENT_ITEM,currentItem);
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Shows the detail for an index by replacing whatever occupies R.id.profile_detail in the
     * child fragment manager. Each call builds a new child instance; nothing is reused.
     * onFocusChange calls it when a row gains focus.
     */
    public void onItemClickHandler(int currentItem){
    	// Stored before the switch, so GREEN_DRIVE and unknown values are recorded and saved as
    	// well.
    	this.currentItem = currentItem;
    	switch (currentItem) {
		case BASE_INFO:
			// Most cases create the detail with null arguments or none, link it back to this
			// fragment as its parent, then commit a replace. The replace removes the previous
			// detail, so only one child sits in the container.
			FragmentDeviceBaseInfo fragmentDeviceBaseInfo = FragmentDeviceBaseInfo.newInstance(null, null);
			fragmentDeviceBaseInfo.setParentFragment(this);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceBaseInfo).commit();
			break;
		case DEVICE_MODULE:
			FragmentDeviceModuleInfo fragmentDeviceModuleInfo = FragmentDeviceModuleInfo.newInstance(null, null);
			fragmentDeviceModuleInfo.setParentFragment(this);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceModuleInfo).commit();
			break;
		case STORAGE_DEVICE:
			FragmentDeviceStorageInfo fragmentDeviceStorageInfo = FragmentDeviceStorageInfo.newInstance(null, null);
			fragmentDeviceStorageInfo.setParentFragment(this);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceStorageInfo).commit();
			break;
		case VERSION_INFO:
			FragmentDeviceVersionInfo fragmentDeviceVersionInfo = FragmentDeviceVersionInfo.newInstance();
			fragmentDeviceVersionInfo.setParentFragment(this);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceVersionInfo).commit();
			break;
		// Leaves the current detail in place; only currentItem changes.
		case GREEN_DRIVE:
			break;
		case OTHER_INFO:
			// This detail is created without setParentFragment, unlike the others.
			FragmentDeviceOtherInfo fragmentDeviceOtherInfo = FragmentDeviceOtherInfo.newInstance(null, null);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceOtherInfo).commit();
			break;
		case OPERATIONS:
			FragmentDeviceMaintenance fragmentDeviceOperations = FragmentDeviceMaintenance.newInstance();
			fragmentDeviceOperations.setParentFragment(this);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceOperations).commit();
			break;
		case HW_CONFIG:
			FragmentDeviceHWConfig fragmentDeviceHWConfig = FragmentDeviceHWConfig.newInstance();
			fragmentDeviceHWConfig.setParentFragment(this);
			getChildFragmentManager().beginTransaction().replace(R.id.profile_detail, fragmentDeviceHWConfig).commit();
			break;
		// Any other index changes nothing but currentItem.
		default:
			break;
		}
    }
  
	@Override
    public void onDetach() {
    	if (DEBUG)Log.d(TAG, "onDetach()");
        super.onDetach();

        // Writes null into the private mChildFragmentManager field declared on the support
        // Fragment class. If the field is missing or cannot be written, the checked exception is
        // rethrown as a RuntimeException, so onDetach fails instead of passing over it.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
	@Override
	public void onFocusChange(View v, boolean state) {
		// The click sound plays only when focus is gained, not when it is lost.
		if (state) {
			 v.playSoundEffect(SoundEffectConstants.CLICK);
		}
		switch (v.getId()) {
			case R.id.profile_left_base_info_relativeLayout:
				Log.d(TAG, "baseinfo:"+state);
				if(state){
					// The colour comes from a resource class in another package, while the icons
					// come from this app's R.
					mBaseInfoTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mBaseInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_base_info_selected));
					// Called after the highlight, so the row looks selected before its detail is
					// replaced.
					onItemClickHandler(BASE_INFO);
				}else{
					// The colour state list is loaded from a drawable resource id and lets the row
					// react to its own states again.
					mBaseInfoTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mBaseInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_base_info_selector));
				}
				break;
			case R.id.profile_left_device_module_relativeLayout:
				Log.d(TAG, "devicemodule:"+state);
				if(state){
					mDeviceModuleTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mDeviceModuleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_device_module_selected));
					onItemClickHandler(DEVICE_MODULE);
				}else{
					mDeviceModuleTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mDeviceModuleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_device_module_selector));
				}
				break;
			case R.id.profile_left_storage_device_relativeLayout:
				Log.d(TAG, "storagedevice:"+state);
				if(state){
					mStorageDeviceTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mStorageDeviceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_storage_device_selected));
					onItemClickHandler(STORAGE_DEVICE);
				}else{
					mStorageDeviceTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mStorageDeviceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_storage_device_selector));
				}
				break;
			case R.id.profile_left_version_info_relativeLayout:
				Log.d(TAG, "versioninfo:"+state);
				if(state){
					mVersionInfoTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mVersionInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_version_info_selected));
					onItemClickHandler(VERSION_INFO);
				}else{
					mVersionInfoTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mVersionInfoImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_version_info_selector));
				}
				break;
			// The operations and hardware configuration branches do not log their focus changes.
			case R.id.profile_left_operations_relativeLayout:
				if(state){
					mOperationsTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mOperationsImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_operations_selected));
					onItemClickHandler(OPERATIONS);
				}else{
					mOperationsTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mOperationsImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_operaions_selector));
				}
				break;
			case R.id.profile_left_hwconfig_table_relativeLayout:
				if(state){
					mHWConfigTableTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mHWConfigTableImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_hardware_configuration_selected));
					onItemClickHandler(HW_CONFIG);
				}else{
					mHWConfigTableTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mHWConfigTableImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_hardware_configuration_selector));
				}
				break;
			case R.id.profile_left_other_info_relativeLayout:
				Log.d(TAG, "other:"+state);
				if(state){
					mOtherTextView.setTextColor(getActivity().getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
					mOtherImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_other_selected));
					onItemClickHandler(OTHER_INFO);
				}else{
					mOtherTextView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.profile_left_text_selector));
					mOtherImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.profile_left_icon_other_selector));
				}
				break;
			default:
				break;
		}
	}
}
