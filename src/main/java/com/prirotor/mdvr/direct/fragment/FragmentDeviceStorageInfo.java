/*
 * Lists the device's storage units in a table and lets an administrator format one of them while a
 * progress bar and a result text are shown. On view creation it redraws any saved
 * StorageInfoEntity and then runs QueryStorageInfoAsyncTask on the shared executor. That task
 * fetches fresh data through ProfileImpl and rebuilds the table in fillData, which fillItem pads
 * to seven rows. Each row's format icon carries a Holder, kept in a static map keyed by storage
 * index so that format state outlives a rebuilt view. A click confirms through a dialog and then
 * starts FormattingCallable, which calls the format service, together with MockScheduleRunnable,
 * which waits on it and posts timed progress to the main thread through mHandler.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.StorageInfoEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FragmentDeviceStorageInfo extends Fragment implements android.view.View.OnClickListener{
    private static final String TAG = "FragmentDeviceStorageInfo";
    private static final boolean DEBUG = true;
    

    /**
     * Storage type codes as they appear in StorageInfoEntity.getStorageType(); onClick and
     * fillData pick the row name, icon and dialog from them.
     */
    private static final int HARD_DISK = 0;
    /** 内部SD卡 **/
    private static final int INTERNAL_SD_CARD = 1;
    /** 外SD卡 **/
    private static final int EXTERNAL_SD_CARD = 2;
    /** 闪存卡 **/
    private static final int FLASH_CARD = 3;

    /** 格式化默认状态 **/
    private static final int FORMATTING_DEFAULT_STATE = 0;
    /** 格式化中状态 **/
    private static final int FORMATTING_BEING_STATE = 1;
    /** 格式化完成状态 **/
    private static final int FORMATTING_COMPLETE_STATE = 2;
    
    /**
     * Percent value at which ShowScheduleRunnable marks a holder complete and the bar is full.
     */
    private static final int COMPLETE_PROGRESS = 100;
    
    /**
     * Compared with Holder.mResult in fillData; a holder holding this value gets no result text
     * when its row is redrawn.
     */
    private static final int NO_RESULT = 9999;

    private TableLayout mTableLayout;
    /**
     * Number of rows currently in mTableLayout, real and padding; its parity picks the alternating
     * row background.
     */
    private int count;
    private LayoutInflater mLayoutInflater;

    /**
     * This static flag lets only one query run at a time across instances. It is cleared when a
     * query starts and set again when the query returns, also when the task was cancelled.
     */
    private static boolean isCompleted = true;

    private QueryStorageInfoAsyncTask mQueryStorageInfoAsyncTask;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private StorageInfoEntity mStorageInfoEntity;

    /**
     * Source of both the storage query and the format call; FormattingCallable and
     * QueryStorageInfoAsyncTask share this one instance.
     */
    private final IProfilebiz profilebiz = new ProfileImpl();

    /**
     * Static so posted runnables can check it; onAttach sets it and onDetach clears it, and each
     * posted view update returns without touching views while it is null.
     */
    private static Context mContext;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment; every
     * view update from the worker threads is posted through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Static, so holders and their format state survive a new fragment instance; fillData rebinds
     * the new row views to an existing holder by storage index. Only restoreInitState empties it.
     */
    private static Map<Integer, Holder> mHolderMap = new HashMap<Integer, Holder>();

    private Fragment mParentFragment;

    private MainActivity mainActivity;

    /**
     * Format mode passed to profilebiz.formatting; the USB dialog callback sets it and the common
     * dialog's OK resets it to 0. FormattingCallable reads it when it runs, not when it is
     * created.
     */
    private int formattingType = 0;

    /**
     * Text indexed by the storage status code from the entity, for example status 2 shows
     * storageStatusArray[2].
     */
    private String[] storageStatusArray;

    /**
     * Used by converToG only for unit codes above 4.
     */
    private String[] storageUnitArray;

    private String[] storageTypeArray;

    /**
     * Stores the two strings as arguments so they survive recreation; onCreate reads them back.
     */
    public static FragmentDeviceStorageInfo newInstance(String param1, String param2) {
        FragmentDeviceStorageInfo fragment = new FragmentDeviceStorageInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentDeviceStorageInfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Loaded once here and released in onDestroy, so fillData and converToG may run only
        // between these two calls.
        storageStatusArray = getResources().getStringArray(R.array.storage_status);
        storageUnitArray = getResources().getStringArray(R.array.storage_unit);
        storageTypeArray = getResources().getStringArray(R.array.storage_type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The table is filled first from the saved entity, if any, so old data shows until the new
        // query returns.
        View v = inflater.inflate(R.layout.device_profile_storage_info, container, false);
        mTableLayout = (TableLayout) v.findViewById(R.id.storage_device_tablelayout);
        mLayoutInflater = LayoutInflater.from(getActivity());
       
        
        if (savedInstanceState != null) {
            mStorageInfoEntity = (StorageInfoEntity) savedInstanceState.getSerializable("mStorageInfoEntity");
        }
        fillData();
        
        // Cancels a task left by an earlier view before starting a fresh query, so at most one
        // task of this fragment is held.
        freeQueryStorageInfoAsyncTask();
        mQueryStorageInfoAsyncTask = new QueryStorageInfoAsyncTask();
        mQueryStorageInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

        return v;
    }

    private void freeQueryStorageInfoAsyncTask() {
        if (mQueryStorageInfoAsyncTask != null) {
            // A cancelled task skips onPostExecute, so its loading indicator is hidden here.
            if (mainActivity != null) {
                mainActivity.unLoad(mQueryStorageInfoAsyncTask);
            }
            mQueryStorageInfoAsyncTask.cancel(true);
            mQueryStorageInfoAsyncTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // outState is normally supplied by the framework; the fallback only keeps the put from
        // failing.
        if (outState == null) {
            outState = new Bundle();
        }

        // StorageInfoEntity must be Serializable for this; onCreateView reads it back under the
        // same key.
        outState.putSerializable("mStorageInfoEntity", mStorageInfoEntity);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

        // Non-admins get a toast and nothing else; fillData also shows the icon only for admins.
        if(!MyApp.newInstance().isAdmin())
        {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.permission_denied_admin), Toast.LENGTH_SHORT).show();
            return;
        }
        // The tag is the Holder that fillData set on this icon, so it carries the type, index and
        // progress views of the clicked row.
        final Holder holder = (Holder) v.getTag();

        // A second click on a row that is still formatting is refused.
        if (holder.mState == FORMATTING_BEING_STATE) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.task_running),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Any holder in the static map that is formatting blocks every new format, so only one
        // runs at a time.
        boolean isFormatting = false;
        Set<Integer> set = mHolderMap.keySet();
        for (Integer key : set) {
            if (mHolderMap.get(key).mState == FORMATTING_BEING_STATE) {
                isFormatting = true;
            }

        }

        if (isFormatting) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.format_task_running),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        Log.d(TAG, "holder.mType="+holder.mType);
        
        final FragmentCommonDialog dialog = new FragmentCommonDialog();
        // A hard disk gets the common dialog; its title carries index + 1 only when the entity
        // lists more than one hard disk, for example index 0 of two disks reads "hard disk 1".
        if(holder.mType == HARD_DISK)
        {
            int storageCount = 0;
            if(mStorageInfoEntity != null)
            {
                int[] types = mStorageInfoEntity.getStorageType();
                for(int i=0;i<types.length;i++)
                {
                    if(types[i] == HARD_DISK)
                    {
                        storageCount++;
                    }
                }
            }
            if(storageCount > 1)
            {
                dialog.setTitle(new StringBuilder(getResources().getString(R.string.hard_disk)).append(" ").append(holder.mStorageIndex+1).toString());
            }
            else
            {
                dialog.setTitle(getResources().getString(R.string.hard_disk));
            }
        }
        else if (holder.mType == INTERNAL_SD_CARD) {
            // Type 1 uses the USB dialog, which also reports a format mode; the method returns
            // here so the common dialog below is not shown.
            final FragmentFormatUSBStorageDialog usbstoragedialog=new FragmentFormatUSBStorageDialog();
            usbstoragedialog.setTitle(getResources().getString(R.string.flash_card));
            usbstoragedialog.setOnOKListener(new FragmentFormatUSBStorageDialog.onOkListener() {
                
                @Override
                public void okListener() {
                    holder.mLayout.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setProgress(0);
                    holder.mProgressValueTextView.setText(new StringBuilder(
                            String.valueOf(0)).append("%").toString());
                    holder.mErrorTextView.setText("");
                    holder.mProgress = 0;

                    // The FutureTask runs the format call, and the second task polls it for the
                    // progress display; both use the shared executor, so they run side by side.
                    FutureTask<Integer> futureTask = new FutureTask<Integer>(
                            new FormattingCallable(holder));
                    BaseBiz.executeMulti(futureTask);
                    // The progress poller gets the same FutureTask so it can read the result and
                    // cancel it.
                    BaseBiz.executeMulti(new MockScheduleRunnable(holder,
                            futureTask));
                }
            });
            usbstoragedialog.setOnCancelListener(new FragmentFormatUSBStorageDialog.onCancelListener() {
                
                @Override
                public void cancelListener() {
                    usbstoragedialog.dismiss();
                }
            });
            usbstoragedialog.setFormatStorageType(new FragmentFormatUSBStorageDialog.FormatStorageType() {
                
                @Override
                public void toFormatStorageType(int type) {
                    // Stored in the shared field that FormattingCallable reads when it runs.
                    formattingType = type;                    
                }
            });
            usbstoragedialog.show(getChildFragmentManager(), TAG);
            return;
        } 
        else if(holder.mType == EXTERNAL_SD_CARD)
        {
            // Position 1 of type 2 gets the USB dialog like type 1; any other position falls
            // through to the common dialog titled as internal card.
            if(holder.position == 1)
            {
                final FragmentFormatUSBStorageDialog usbstoragedialog=new FragmentFormatUSBStorageDialog();
                usbstoragedialog.setTitle(getResources().getString(R.string.flash_card));
                usbstoragedialog.setOnOKListener(new FragmentFormatUSBStorageDialog.onOkListener() {
                    
                    @Override
                    public void okListener() {
                        holder.mLayout.setVisibility(View.VISIBLE);
                        holder.mProgressBar.setProgress(0);
                        holder.mProgressValueTextView.setText(new StringBuilder(
                                String.valueOf(0)).append("%").toString());
                        holder.mErrorTextView.setText("");
                        holder.mProgress = 0;

                        FutureTask<Integer> futureTask = new FutureTask<Integer>(
                                new FormattingCallable(holder));
                        BaseBiz.executeMulti(futureTask);
                        BaseBiz.executeMulti(new MockScheduleRunnable(holder,
                                futureTask));
                    }
                });
                usbstoragedialog.setOnCancelListener(new FragmentFormatUSBStorageDialog.onCancelListener() {
                    
                    @Override
                    public void cancelListener() {
                        usbstoragedialog.dismiss();
                    }
                });
                usbstoragedialog.setFormatStorageType(new FragmentFormatUSBStorageDialog.FormatStorageType() {
                    
                    @Override
                    public void toFormatStorageType(int type) {
                        formattingType = type;                    
                    }
                });
                usbstoragedialog.show(getChildFragmentManager(), TAG);
                return;
            }
            dialog.setTitle(getResources().getString(R.string.internal_sd_card));
            
        }
        
        // Reached for hard disks, type 2 not at position 1, and any other type, which keeps the
        // dialog without a title.
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
                // The common dialog has no mode choice, so mode 0 is used, overriding a value left
                // by an earlier USB dialog.
                formattingType=0;
                holder.mLayout.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(0);
                holder.mProgressValueTextView.setText(new StringBuilder(
                        String.valueOf(0)).append("%").toString());
                holder.mErrorTextView.setText("");
                holder.mProgress = 0;

                FutureTask<Integer> futureTask = new FutureTask<Integer>(
                        new FormattingCallable(holder));
                BaseBiz.executeMulti(futureTask);
                BaseBiz.executeMulti(new MockScheduleRunnable(holder,
                        futureTask));
            }
        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
            
            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
        dialog.setContent(getResources().getString(R.string.formatting_message));
        dialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Formats a size as GB or TB with one decimal, rounded half up; unit 0 to 2 step down by
     * powers of 1000, for example src 2500000000 with unit 0 gives 2.5GB and src 2500 with unit 2
     * gives 2.5GB.
     */
    private String converToG(double src, int unit) {
        String str = null;
        if(unit == 0)
        {
            BigDecimal bd = new BigDecimal(src / 1000/ 1000/1000);
            double result = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
            str = new StringBuilder(String.valueOf(result)).append("GB").toString();
        }
        else if(unit == 1)
        {
            BigDecimal bd = new BigDecimal(src / 1000/ 1000);
            double result = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
            str = new StringBuilder(String.valueOf(result)).append("GB").toString();
        }
        else if(unit == 2)
        {
            BigDecimal bd = new BigDecimal(src / 1000);
            double result = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
            str = new StringBuilder(String.valueOf(result)).append("GB").toString();
            
        }
        else if(unit == 3)
        {
            // Unit 3 is taken as already in GB and unit 4 as already in TB, so only rounding is
            // applied.
            BigDecimal bd = new BigDecimal(src);
            double result = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
            str = new StringBuilder(String.valueOf(result)).append("GB").toString();
        }
        else if(unit == 4)
        {
            BigDecimal bd = new BigDecimal(src);
            double result = bd.setScale(1, RoundingMode.HALF_UP).doubleValue();
            str = new StringBuilder(String.valueOf(result)).append("TB").toString();
        }
        else
        {
            // Units beyond 4 print the raw value with the unit name from the resource array; a
            // code outside that array throws.
            str = new StringBuilder(String.valueOf(src)).append(storageUnitArray[unit]).toString();
        }
        return str;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tied to the view: the query task is stopped when its table goes away.
        freeQueryStorageInfoAsyncTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this the string arrays are gone, so fillData must not run again on this instance.
        storageStatusArray = null;
        storageUnitArray = null;
        storageTypeArray = null;
        
        mStorageInfoEntity = null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be MainActivity, or the cast throws; its load and unLoad calls show the
        // query indicator.
        mContext = activity;
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // mainActivity keeps its reference; only the static context is cleared.
        mContext = null;
    }

    private void fillData() {
        if (mStorageInfoEntity != null) {
            // The table is rebuilt from the start, so a second fill does not repeat its rows.
            mTableLayout.removeAllViews();
            count = 0;
            if (mStorageInfoEntity != null) {
                int[] types = mStorageInfoEntity.getStorageType();
                int[] indexs = mStorageInfoEntity.getStrorageIndex();
                int[] status = mStorageInfoEntity.getStorageStatus();
                int[] positions = mStorageInfoEntity.getStoragePosition();
                double[] lastSize = mStorageInfoEntity.getStorageLastSize();
                double[] totalSize = mStorageInfoEntity.getStorageTotalSize();
                int[] units = mStorageInfoEntity.getStorageUnit();

                 // The loop runs to this count, not to the array lengths; if an array is shorter,
                 // the catch below ends the loop.
                 int storageCount = mStorageInfoEntity.getStrorageCount();
                int hardCount = 0;
                // hardCount decides whether hard disk names carry an index, in the same way as
                // onClick's title.
                for(int i=0;i<types.length;i++)
                {
                    if(types[i] == HARD_DISK)
                    {
                        hardCount++;
                    }
                }
               
                Log.d(TAG, "storageCount="+storageCount);
                int type;
                int position;
                int status_;
                double totalSize_;
                int unit;
                double lastSize_;
                int index;
                
                // Each entity array is read at the same i, so the arrays are parallel: entry i of
                // each describes one storage unit.
                for (int i = 0; i < storageCount; i++) {
                    if (DEBUG) {
                        try {
                            type = types[i];
                            position = positions[i];
                            status_ = status[i];
                            totalSize_ = totalSize[i];
                            unit = units[i];
                            lastSize_ = lastSize[i];
                            index = indexs[i];
                            }catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                Log.d(TAG, "Exception break");
                                break;
                            }
                    }
                    
                    //注意：状态为0不显示
                    if(status_ == 0)
                    {
                        // Skipped units get no row, no holder and no count step, so a later row
                        // can take their background parity.
                        continue;
                    }

                    TableRow row = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_storage_info_item, null,
                            false);
                    // count starts at 0 on each fill, and fillItem pads from this same total.
                    if (count % 2 == 0) {
                        row.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                    } else {
                        row.setBackgroundResource(R.drawable.profile_text_item_bg);
                    }

                    TextView storageDeviceNameTextView = (TextView) row
                            .findViewById(R.id.storage_device_name_textview);
                    TextView storageDeviceStatusTextView = (TextView) row
                            .findViewById(R.id.storage_device_status_textview);
                    TextView storageDeviceSizeTextView = (TextView) row
                            .findViewById(R.id.storage_device_size_textview);
                    ImageView storageDeviceFormattingImageView = (ImageView) row
                            .findViewById(R.id.storage_device_formatting_imageview);

                    storageDeviceFormattingImageView.setOnClickListener(this);

                    LinearLayout linearLayout = (LinearLayout) row
                            .findViewById(R.id.storage_device_formatting_linearlayout);
                    ProgressBar progressBar = (ProgressBar) row
                            .findViewById(R.id.storage_device_formatting_progressbar);
                    TextView progressValueTextView = (TextView) row
                            .findViewById(R.id.storage_device_formatting_schedule_textview);
                    TextView errorTextView = (TextView) row
                            .findViewById(R.id.storage_device_formatting_error_info_textview);

                    // Type 3 and other codes match no branch and keep the layout's default name
                    // and icon.
                    if (type == HARD_DISK) {
                        //可能有多块硬盘
                        if(hardCount > 1)
                        {
                            storageDeviceNameTextView.setText(new StringBuilder(getResources().getString(R.string.hard_disk)).append(" ").append(indexs[i]+1).toString());
                        }
                        else
                        {
                            storageDeviceNameTextView.setText(getResources().getString(R.string.hard_disk));
                        }
                        
                        storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_hard_disk_formatting_selector);

                    } else if (type == INTERNAL_SD_CARD) {
                        storageDeviceNameTextView.setText(getResources().getString(R.string.flash_card));
                        storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_sd_formatting_selector);

                    } else if (type == EXTERNAL_SD_CARD) {
                        if(position == 1)
                        {
                            storageDeviceNameTextView.setText(getResources().getString(R.string.external_sd_card));
                            storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_sd_formatting_selector);
                        }
                        else
                        {
                            storageDeviceNameTextView.setText(getResources().getString(R.string.internal_sd_card));
                            storageDeviceFormattingImageView.setImageResource(R.drawable.profile_icon_sd_formatting_selector);
                        
                        }

                    }
                    // status_ is nonzero here; it must be within storageStatusArray or this
                    // throws.
                    storageDeviceStatusTextView.setText(storageStatusArray[status_]);

                    if (status_ != 0) {
                        // Shown as free over total, for example 1.2GB/32.0GB, both through
                        // converToG with the same unit.
                        storageDeviceSizeTextView.setText(new StringBuilder(
                                converToG(lastSize_, unit)).append("/")
                                .append(converToG(totalSize_, unit)).toString());
                        // The icon is made visible only for admins; onClick checks again on each
                        // click.
                        if (MyApp.newInstance().isAdmin()) {
                            storageDeviceFormattingImageView.setVisibility(View.VISIBLE);
                        }
                        if(type == EXTERNAL_SD_CARD && position != 1)
                        {
                            Log.d("test_sdcard","unit="+unit+"  lastSize="+lastSize_+"  totalSize="+totalSize_);
                        }
                    }
                    
                    mTableLayout.addView(row);

                    count++;
                    
                    // Lookup is by storage index, so a unit that moved to another row keeps its
                    // holder and state.
                    Holder holderHave = mHolderMap.get(index);

                    if (status_ != 0 && holderHave != null) {
                        if (DEBUG) {
                            Log.d(TAG, "holder.mTypeHave=" + type);
                        }
                        // The holder now points at the new row's views, so a format still running
                        // updates the rebuilt row.
                        holderHave.mLayout = linearLayout;
                        holderHave.mProgressBar = progressBar;
                        holderHave.mProgressValueTextView = progressValueTextView;
                        holderHave.mErrorTextView = errorTextView;
                        holderHave.mType = type;

                        // A row formatting or finished gets its progress and any result text
                        // again, since the new views start empty.
                        if (holderHave.mState == FORMATTING_BEING_STATE
                                || holderHave.mState == FORMATTING_COMPLETE_STATE) {
                            linearLayout.setVisibility(View.VISIBLE);

                            progressBar.setProgress(holderHave.mProgress);
                            progressValueTextView.setText(new StringBuilder(String.valueOf(holderHave.mProgress))
                                    .append("%").toString());

                            if (holderHave.mResult != NO_RESULT) {
                                if (ErrorCode.parseCodeColor(holderHave.mResult)) {
                                    errorTextView.setTextColor(getResources().getColor(R.color.execute_success));
                                } else {
                                    errorTextView.setTextColor(getResources().getColor(R.color.execute_failed));
                                }
                                errorTextView.setText(ErrorCode.parseCode(holderHave.mResult));
                            }
                        }

                        // A reused holder keeps its first position and storage index; only the
                        // views and type are replaced.
                        storageDeviceFormattingImageView.setTag(holderHave);
                    } else {
                        if (DEBUG) {
                            Log.d(TAG, "holder.mTypeInit=" + type);
                        }
                        // A new holder starts in the default state and is stored by storage index,
                        // replacing any earlier entry.
                        Holder holderInit = new Holder(position, type, index, linearLayout, progressBar, progressValueTextView,
                                errorTextView);
                        storageDeviceFormattingImageView.setTag(holderInit);
                        mHolderMap.put(index, holderInit);
                    }

                }

            }
            fillItem();
        }
    }
    
    /**
     * Only stored here.
     */
    public void setParentFragment(Fragment fragment) {
        mParentFragment = fragment;
    }
    
    //清空资源
    public static void restoreInitState()
    {
        // Drops every holder, so the next fillData creates fresh ones and any format state shown
        // is lost.
        mHolderMap.clear();
        mContext = null;
    }

    /**
     * Per-unit format state and the views that show it; written from worker threads and read on
     * the main thread through posted runnables.
     */
    public class Holder {
        public int position;
        public int mType;
        public int mStorageIndex;
        /**
         * Moves from default to formatting in FormattingCallable and to complete in
         * MockScheduleRunnable or ShowScheduleRunnable.
         */
        public int mState = FORMATTING_DEFAULT_STATE;
        public LinearLayout mLayout;
        public ProgressBar mProgressBar;
        public int mProgress;
        public TextView mProgressValueTextView;
        public TextView mErrorTextView;
        /**
         * Last result code from the format call, or the executing or overtime code; ErrorCode
         * turns it into text and color.
         */
        public int mResult = ErrorCode.EXECUTING.getCode();

        public Holder(int position,int type, int storageIndex, LinearLayout mLayout, ProgressBar mProgressBar,
                TextView mProgressValueTextView, TextView mErrorTextView) {
            this.position = position;
            mType = type;
            mStorageIndex = storageIndex;
            this.mLayout = mLayout;
            this.mProgressBar = mProgressBar;
            this.mProgressValueTextView = mProgressValueTextView;
            this.mErrorTextView = mErrorTextView;

        }

        @Override
        public String toString() {
            return "Holder [mType=" + mType + ", mStorageIndex=" + mStorageIndex + "]";
        }

    }

    /**
     * Holds one progress value for the main thread; the constructor already writes it into the
     * holder on the posting thread.
     */
    private class ShowScheduleRunnable implements Runnable {
        private Holder mHolder;
        private int mProgress;

        public ShowScheduleRunnable(Holder holder, int progress) {
            Log.d(TAG, "ShowScheduleRunnable(" + holder + "," + progress + ")");
            mHolder = holder;
            mProgress = progress;
            mHolder.mProgress = mProgress;
            // A value of 100 or more marks the holder complete at construction, before the view is
            // updated.
            if (mProgress >= COMPLETE_PROGRESS) {
                mHolder.mState = FORMATTING_COMPLETE_STATE;
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "ShowScheduleRunnable.run()");
            // Views are only touched when the holder still has them.
            if (mHolder.mProgressBar != null && mHolder.mProgressValueTextView != null) {
                mHolder.mProgressBar.setProgress(mProgress);
                mHolder.mProgressValueTextView.setText(new StringBuilder(String.valueOf(mProgress)).append("%")
                        .toString());
            }
        }

    };

    /**
     * Waits on the format FutureTask and posts a time-based progress value meanwhile, so the bar
     * moves while the device gives no progress of its own.
     */
    private class MockScheduleRunnable implements Runnable {
        private FutureTask<Integer> mFutureTask;
        private Holder mHolder;

        public MockScheduleRunnable(Holder holder, FutureTask<Integer> futureTask) {
            mHolder = holder;
            mFutureTask = futureTask;
        }

        @Override
        public void run() {
            // Step i shows i * 100 / 120 percent, for example step 60 shows 50, so 120 steps take
            // the bar from 0 to 100.
            for (int i = 0; i <= 120; i++) {
                mHandler.post(new ShowScheduleRunnable(mHolder, i * 100 / 120));

                // At the last step 100 percent has just been posted, and the loop ends without
                // waiting again.
                if (i == 120) {
                    break;
                }

                try {
                    // Each step waits up to one second, so without a result the loop ends after
                    // about 120 waits.
                    final int result = mFutureTask.get(1l, TimeUnit.SECONDS).intValue();
                    mHolder.mResult = result;
                    Log.d(TAG, "result=" + result + ",type=" + mHolder.mType);
                    // Only result 0 fills the bar; any other result leaves the bar where it was.
                    if (result == 0) {
                        mHandler.post(new ShowScheduleRunnable(mHolder, COMPLETE_PROGRESS));
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null) {
                                mHolder.mErrorTextView.setText(ErrorCode.parseCode(result));
                                if (ErrorCode.parseCodeColor(result)) {
                                    mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(
                                            R.color.execute_success));
                                } else {
                                    mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(
                                            R.color.execute_failed));
                                }
                            }

                        }
                    });
                    
                    // Set here on the poller thread, not in the posted runnable, so onClick sees
                    // the state at once.
                    mHolder.mState = FORMATTING_COMPLETE_STATE;
                    // The task has already returned a value, so cancel only drops the reference.
                    if (mFutureTask != null) {
                        mFutureTask.cancel(true);
                        mFutureTask = null;
                    }
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

            }// for end

            // This is reached only after all 121 steps pass without a result, also when the
            // format call threw. The row is then marked complete and shows the overtime text.
            mHolder.mState = FORMATTING_COMPLETE_STATE;
            mHolder.mResult = ErrorCode.OPERATE_OVERTIME.getCode();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {
                        mHolder.mErrorTextView.setText(ErrorCode.parseCode(ErrorCode.OPERATE_OVERTIME.getCode()));
                        if (ErrorCode.parseCodeColor(ErrorCode.OPERATE_OVERTIME.getCode())) {
                            mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(
                                    R.color.execute_success));
                        } else {
                            mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(
                                    R.color.execute_failed));
                        }
                    }
                    
                }
            });
            if (mFutureTask != null) {
                mFutureTask.cancel(true);
                mFutureTask = null;
            }

            return;

        }

    };

    /**
     * Runs the format request on a worker thread and returns its result code to
     * MockScheduleRunnable through the FutureTask.
     */
    private class FormattingCallable implements Callable<Integer> {

        private Holder mHolder;

        public FormattingCallable(Holder holder) {
            mHolder = holder;
        }

        @Override
        public Integer call() throws Exception {
            // The formatting state is set before the request, so onClick blocks new formats at
            // once.
            mHolder.mState = FORMATTING_BEING_STATE;
            mHolder.mResult = ErrorCode.EXECUTING.getCode();

            // Views may only be touched on the main thread, so the text is posted there.
            final int executing = mHolder.mResult;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {
                        mHolder.mErrorTextView.setText(ErrorCode.parseCode(executing));
                        if (ErrorCode.parseCodeColor(executing)) {
                            mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                        } else {
                            mHolder.mErrorTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                        }
                    }
                }
            });

            // The storage index becomes a one-bit mask, for example index 2 gives 1 << 2 = 4;
            // formattingType is read now.
            return profilebiz.formatting(1 << mHolder.mStorageIndex,formattingType);
        }

    }
    
    /**
     * Fetches the storage info off the main thread, then redraws the table on it; the loading
     * indicator frames the call.
     */
    private class QueryStorageInfoAsyncTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Null only before onAttach, which sets it.
            if(mainActivity != null)
            {
                mainActivity.load();
            }
            
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if(mainActivity != null)
            {
                // Runs only for a task that was not cancelled; freeQueryStorageInfoAsyncTask hides
                // the indicator in the other case.
                mainActivity.unLoad();
            }
          
            
            isCompleted = true;
            
            // Redraws from the entity that doInBackground stored in the field; if no query ran,
            // the old entity is drawn again.
            fillData();

        }

        
        @Override
        protected Void doInBackground(Void... params) {
            
            long cunnrentTime = System.currentTimeMillis();
            // Calls closer together than LIMIT_TIME are spaced out; the thread sleeps the full
            // LIMIT_TIME, not just the rest of it.
            if(cunnrentTime - Constant.GETCURRENTLONGTIME < Constant.LIMIT_TIME)
            {
                try {
                    Thread.sleep(Constant.LIMIT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            // If another query holds the flag, this run skips the query and keeps the old entity.
            if (isCompleted) {
                isCompleted = false;
                mStorageInfoEntity = profilebiz.queryStorageInfo();                
                isCompleted = true;
            }
            // The timestamp is shared through Constant, so the spacing applies to every query that
            // uses it.
            Constant.GETCURRENTLONGTIME =System.currentTimeMillis();
            return null;
        }
        
    }

    /**
     * Adds blank rows until the table holds seven, keeping the alternating background; for example
     * 3 real rows get 4 blank ones.
     */
    public void fillItem() {
        Log.d(TAG, "fillItem() count="+count);
        // With seven or more real rows fill is zero or less and nothing is added.
        int fill = 7 - count;
        Log.d(TAG, "fillItem() fill="+fill);
        if (fill > 0) {
            for (int i = 0; i < fill; i++) {
                TableRow row = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_storage_info_item, null,
                        false);
                if (count % 2 == 0) {
                    row.setBackgroundResource(R.drawable.profile_text_item_bg_default);
                } else {
                    row.setBackgroundResource(R.drawable.profile_text_item_bg);
                }

                
                TextView storageDeviceSizeTextView = (TextView) row
                        .findViewById(R.id.storage_device_size_textview);
                

                    // Only the size text is cleared; the other fields keep what the row layout
                    // sets.
                    storageDeviceSizeTextView.setText("");

                
                 mTableLayout.addView(row);
                 count++;

            }
        }
    }
}
