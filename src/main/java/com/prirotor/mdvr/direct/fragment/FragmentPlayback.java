/*
 * Runs the playback tab: the chosen day's files are searched on a worker through
 * BaseBiz.executeSingle, and the results are posted back to the UI thread through mHandler, where
 * showFiles fills the list and the shared VideoTimestampManager. Play hands the found channel bits
 * and the day to PlaybackLinkageActivity. Backup, export and unlock work on the span from getSpan.
 * The one backup or export task lives in static volatile fields, so a report that arrives through
 * updateLabelStatus after the view was rebuilt still reaches it. startTask sets the state to
 * BEING, the device reports move it to COMPLETE, and restoreInitState returns it to DEFAULT.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.dvr.net.RemoteFileInfo;
import com.garritix.timeline.ExportDataType;
import com.garritix.timeline.ITimelineBiz;
import com.garritix.timeline.Timestamp;
import com.garritix.timeline.TimelineImpl;
import com.garritix.timeline.VideoTimestampManager;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.PlaybackLinkageActivity;
import com.prirotor.mdvr.direct.biz.IPlaybackVideoBiz;
import com.prirotor.mdvr.direct.biz.PlaybackVideoImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.util.TaskManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The playback tab: pick a channel, stream and day, search the day's recordings, and from the list
 * open linked playback or back up, unlock or export the chosen file's span (the whole day when no
 * file is chosen). The backup task's state is static, like FragmentDeviceOtherInfo's, because
 * MainActivity reports progress through the static updateLabelStatus.
 */
public class FragmentPlayback extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Task states: DEFAULT hides the progress views, BEING blocks a second startTask and lets
     * reports through, and COMPLETE shows the result until the next task.
     */
    private static final int DEFAULT_STATE = 0;
    private static final int BEING_STATE = 1;
    private static final int COMPLETE_STATE = 2;

    /** The stream spinner's rows: main stream, then sub stream. */
    private static final int[] STREAM_TYPES = { Constant.MAIN_STREAM, Constant.SUB_STREAM };
    /** The backup spinner's rows. */
    private static final ExportDataType[] BACKUP_TYPES = { ExportDataType.VIDEO, ExportDataType.VIDEO_AVI };

    /**
     * Static, so every instance of this fragment shares the same two business objects.
     */
    private static final IPlaybackVideoBiz playbackBiz = new PlaybackVideoImpl();
    private static final ITimelineBiz timelineBiz = new TimelineImpl();

    /* The one backup or export task; it outlives the view. */
    private static volatile int mCurrentTaskId = Constant.NO_TASK;
    /**
     * Volatile because the worker in startTask writes mCurrentTaskSize while the UI thread reads
     * these fields; mCurrentTaskType is written only on the UI thread.
     */
    private static volatile int mCurrentTaskState = DEFAULT_STATE;
    private static volatile int mCurrentProgress;
    private static volatile int mCurrentResult = Constant.NO_RESULT;
    private static volatile long mCurrentTaskSize;
    private static ExportDataType mCurrentTaskType;

    /** Set while attached; the static update code touches the views only then. */
    private static Context mContext;
    /**
     * These point to the most recently created view; showTaskStatus touches them only while
     * mContext is set.
     */
    private static ProgressBar mTaskProgressBar;
    private static TextView mTaskStatusTextView;

    private String mParam1;
    private String mParam2;

    /**
     * Instance fields used only on the UI thread, which matters because SimpleDateFormat keeps
     * parse state between calls.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mShowDayFormat = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mShowTimeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * The chosen day; only its date part is used, and it survives recreation under the "day" key
     * of the saved state.
     */
    private final Calendar mDay = Calendar.getInstance();
    /**
     * Kept index-aligned with mFileAdapter's rows, so the checked row position picks the matching
     * file in getSelectedFile.
     */
    private final List<RemoteFileInfo> mFiles = new ArrayList<RemoteFileInfo>();
    /** Channel bits of the searched day's recordings: linked playback gets a page for each. */
    private int mFoundChannelBits;
    /**
     * Created with the fragment, so it posts to that thread's looper, which here is the UI thread
     * the views need.
     */
    private final Handler mHandler = new Handler();

    private Spinner mChannelSpinner, mStreamSpinner, mBackupTypeSpinner;
    private Button mDateButton;
    private TextView mMonthDaysTextView;
    private ListView mFileListView;
    private ArrayAdapter<String> mFileAdapter;

    public static FragmentPlayback newInstance(String param1, String param2) {
        FragmentPlayback fragment = new FragmentPlayback();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPlayback() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Restores the day written in onSaveInstanceState and keeps the current time when the key
        // is absent.
        if (savedInstanceState != null)
            mDay.setTimeInMillis(savedInstanceState.getLong("day", mDay.getTimeInMillis()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.device_playback, container, false);
        List<String> channels = new ArrayList<String>();
        // Always gives at least one row, even for a channel count of 0; with 4 channels the rows
        // are the channel label plus 1 to 4, and row index i is channel i.
        for (int i = 0; i < Math.max(MyApp.newInstance().getChannel(), 1); i++)
            channels.add(getString(R.string.channel) + (i + 1));
        mChannelSpinner = (Spinner) v.findViewById(R.id.playback_channel_spinner);
        mChannelSpinner.setAdapter(newSpinnerAdapter(channels));
        mStreamSpinner = (Spinner) v.findViewById(R.id.playback_stream_spinner);
        // Row order must match STREAM_TYPES, because getStreamType indexes that array by position.
        mStreamSpinner.setAdapter(newSpinnerAdapter(Arrays.asList("Main stream", "Sub stream")));
        mBackupTypeSpinner = (Spinner) v.findViewById(R.id.playback_backup_type_spinner);
        // Row order must match BACKUP_TYPES, which onClick indexes by the selected position.
        mBackupTypeSpinner.setAdapter(newSpinnerAdapter(Arrays.asList("Video", "Video (AVI)")));

        mDateButton = (Button) v.findViewById(R.id.playback_date_button);
        mDateButton.setOnClickListener(this);
        mDateButton.setText(mShowDayFormat.format(mDay.getTime()));
        mMonthDaysTextView = (TextView) v.findViewById(R.id.playback_month_days_textview);

        v.findViewById(R.id.playback_search_button).setOnClickListener(this);
        v.findViewById(R.id.playback_play_button).setOnClickListener(this);
        v.findViewById(R.id.playback_backup_button).setOnClickListener(this);
        v.findViewById(R.id.playback_export_button).setOnClickListener(this);
        v.findViewById(R.id.playback_unlock_button).setOnClickListener(this);
        v.findViewById(R.id.playback_cancel_button).setOnClickListener(this);

        mFileListView = (ListView) v.findViewById(R.id.playback_file_listview);
        mFileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mFileAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
        mFileListView.setAdapter(mFileAdapter);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the row explicitly, because getSelectedFile reads getCheckedItemPosition.
                mFileListView.setItemChecked(position, true);
            }
        });

        mTaskProgressBar = (ProgressBar) v.findViewById(R.id.playback_task_progressbar);
        mTaskStatusTextView = (TextView) v.findViewById(R.id.playback_task_status_textview);
        // Redraws the state of a task that outlived an earlier view of this fragment.
        showTaskStatus();
        return v;
    }

    private ArrayAdapter<String> newSpinnerAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("day", mDay.getTimeInMillis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playback_date_button:
            pickDay();
            break;
        case R.id.playback_search_button:
            search();
            break;
        case R.id.playback_play_button:
            openLinkagePlayback();
            break;
        case R.id.playback_backup_button:
            // Math.max turns the -1 of "no selection" into row 0 so the array index stays in
            // range.
            startTask(BACKUP_TYPES[Math.max(mBackupTypeSpinner.getSelectedItemPosition(), 0)]);
            break;
        case R.id.playback_export_button:
            startTask(ExportDataType.BLACK_BOX);
            break;
        case R.id.playback_unlock_button:
            unlock();
            break;
        case R.id.playback_cancel_button:
            cancelTask();
            break;
        default:
            break;
        }
    }

    private int getChannel() {
        return Math.max(mChannelSpinner.getSelectedItemPosition(), 0);
    }

    private int getStreamType() {
        return STREAM_TYPES[Math.max(mStreamSpinner.getSelectedItemPosition(), 0)];
    }

    /** The chosen file, or null. */
    private RemoteFileInfo getSelectedFile() {
        int position = mFileListView.getCheckedItemPosition();
        // The range check guards against a checked position left over after the list was cleared.
        return position >= 0 && position < mFiles.size() ? mFiles.get(position) : null;
    }

    /** The chosen file's span, or the whole day: {start, end} as yyyyMMddHHmmss. */
    private String[] getSpan() {
        RemoteFileInfo file = getSelectedFile();
        // A chosen file has already passed the null checks in showFiles, so both times are set.
        if (file != null)
            return new String[] { file.szStartTime, file.szEndTime };
        String day = mDayFormat.format(mDay.getTime());
        // With no file chosen, the span runs from the day's 000000 to 235959, so the whole day is
        // used.
        return new String[] { day + "000000", day + "235959" };
    }

    private void pickDay() {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker gives a zero-based month like Calendar's, so it can be set directly;
                // the time-of-day fields are left unchanged.
                mDay.set(year, month, dayOfMonth);
                mDateButton.setText(mShowDayFormat.format(mDay.getTime()));
                // Refreshes the month summary, since the new day may be in another month.
                queryMonth();
            }
        }, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Lists the days of the chosen month that have recordings on the chosen channel. */
    private void queryMonth() {
        final int year = mDay.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it is shifted to 1..12 before it is sent.
        final int month = mDay.get(Calendar.MONTH) + 1;
        // The spinners are read here on the UI thread; the worker uses only the captured copies.
        final int channel = getChannel();
        final int streamType = getStreamType();
        mMonthDaysTextView.setText("Searching...");
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                // All channels are asked for; the reply has one state per channel and day.
                int allChannels = (1 << Math.max(MyApp.newInstance().getChannel(), 1)) - 1;
                Map<Integer, int[]> days = playbackBiz.queryByMonth(year, month, allChannels, streamType);
                final StringBuilder sb = new StringBuilder();
                for (int day = 1; day <= 31; day++) {
                    int[] states = days.get(day);
                    // A missing day, a state array too short for the channel, or a zero state all
                    // count as no recordings.
                    if (states != null && channel < states.length && states[channel] != 0)
                        sb.append(sb.length() == 0 ? "" : ", ").append(day);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMonthDaysTextView != null)
                            mMonthDaysTextView.setText(sb.length() == 0 ? "No recordings this month"
                                    : "Days with recordings: " + sb);
                    }
                });
            }
        });
    }

    /**
     * Searches the chosen day's files of all channels: lists the chosen channel's and keeps every
     * channel's spans for the seek bars of linked playback.
     */
    private void search() {
        final int channel = getChannel();
        final int streamType = getStreamType();
        final String day = mDayFormat.format(mDay.getTime());
        // Clears the list before the query, so a stale row cannot be chosen while the search is
        // running.
        mFiles.clear();
        mFileAdapter.clear();
        mFoundChannelBits = 0;
        queryMonth();
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                int allChannels = (1 << Math.max(MyApp.newInstance().getChannel(), 1)) - 1;
                final RemoteFileInfo[] files = timelineBiz.queryFileList(streamType, allChannels,
                        day + "000000", day + "235959");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // showFiles runs on the UI thread because it changes the adapter and the
                        // list.
                        showFiles(files, day, channel);
                    }
                });
            }
        });
    }

    private void showFiles(RemoteFileInfo[] files, String day, int channel) {
        VideoTimestampManager timestamps = VideoTimestampManager.newInstance();
        // Earlier spans are dropped so the seek bars show only this search's day.
        timestamps.clear();
        mFiles.clear();
        mFileAdapter.clear();
        if (files != null) {
            for (RemoteFileInfo file : files) {
                // Entries without both times are skipped and never reach the list or the timeline.
                if (file == null || file.szStartTime == null || file.szEndTime == null)
                    continue;
                try {
                    Date start = mDateTimeFormat.parse(file.szStartTime);
                    Date end = mDateTimeFormat.parse(file.szEndTime);
                    // A file running past midnight is cut at the end of the searched day.
                    int endSeconds = file.szEndTime.startsWith(day) ? toSeconds(end) : 24 * 3600 - 1;
                    timestamps.add(file.nChannel, new Timestamp(toSeconds(start), endSeconds));
                    // Every channel with a parsed file is marked, not only the chosen channel.
                    mFoundChannelBits |= 1 << file.nChannel;
                    // Files of other channels feed only the timeline and the channel bits.
                    if (file.nChannel != channel)
                        continue;
                    mFiles.add(file);
                    // The size is shown in KB by integer division, so 1,536,000 bytes shows as
                    // 1500 KB.
                    mFileAdapter.add(mShowTimeFormat.format(start) + " - " + mShowTimeFormat.format(end)
                            + "  " + (file.nFileSize / 1024) + " KB" + (file.bLocked ? "  [locked]" : ""));
                } catch (ParseException e) {
                    // A file whose time does not parse is dropped completely, including its
                    // timeline span.
                    e.printStackTrace();
                }
            }
        }
        // Clears the check mark so no earlier position points into the new list.
        mFileListView.clearChoices();
        if (mFiles.isEmpty())
            Toast.makeText(getActivity(), "No recordings found", Toast.LENGTH_SHORT).show();
    }

    private static int toSeconds(Date date) {
        // Reads the hours, minutes and seconds in the local time zone; 13:05:09 gives 13*3600 +
        // 5*60 + 9 = 47109.
        return date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
    }

    /**
     * Opens linked playback of the searched channels at the chosen one, from the chosen file (or
     * midnight) to day end.
     */
    private void openLinkagePlayback() {
        int channel = getChannel();
        String day = mDayFormat.format(mDay.getTime());
        RemoteFileInfo file = getSelectedFile();
        // A file that started on an earlier day plays from midnight, so playback stays within the
        // chosen day.
        String startTime = file != null && file.szStartTime.startsWith(day) ? file.szStartTime : day + "000000";
        Intent intent = new Intent(getActivity(), PlaybackLinkageActivity.class);
        // Shift binds before OR, so the chosen channel is always added; found bits 0b0101 with
        // channel 1 give 0b0111.
        intent.putExtra(Constant.PARAM_BIT_CHANNEL, mFoundChannelBits | 1 << channel);
        intent.putExtra(Constant.PARAM_CURRENT_CHANNEL, channel);
        intent.putExtra(Constant.PARAM_STREAM_TYPE, getStreamType());
        intent.putExtra(Constant.PARAM_START_TIME, startTime);
        intent.putExtra(Constant.PARAM_END_TIME, day + "235959");
        startActivity(intent);
    }

    /** Backs up the span as video, or exports its black box data; one task at a time. */
    private void startTask(final ExportDataType type) {
        // Only one task can run at a time; a second start is refused while the state is BEING.
        if (mCurrentTaskState == BEING_STATE) {
            Toast.makeText(getActivity(), R.string.task_running, Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] span = getSpan();
        final int channelBit = 1 << getChannel();
        final int streamType = getStreamType();
        // The id stays NO_TASK until the device accepts the task, so updateLabelStatus ignores
        // reports and cancelTask does nothing until then.
        mCurrentTaskId = Constant.NO_TASK;
        mCurrentTaskType = type;
        mCurrentTaskState = BEING_STATE;
        mCurrentProgress = 0;
        mCurrentTaskSize = 0;
        // While running, the result is EXECUTING's code, which also sets the text colour in
        // showTaskStatus.
        mCurrentResult = ErrorCode.EXECUTING.getCode();
        showTaskStatus();
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                // A one-element array that the business call fills with the new task id, read
                // later in the posted runnable.
                final int[] taskId = new int[1];
                int result;
                if (type == ExportDataType.BLACK_BOX) {
                    // The size is queried before the export starts; it is written on this worker
                    // thread, which is why the field is volatile.
                    mCurrentTaskSize = timelineBiz.queryBlackBoxFileSize(streamType, span[0], span[1], channelBit);
                    // A black box export takes only the span; the channel and stream are used only
                    // for the size query.
                    result = playbackBiz.exportBlackBoxFile(taskId, span[0], span[1]);
                } else {
                    mCurrentTaskSize = timelineBiz.queryVideoFileSize(streamType, span[0], span[1], channelBit);
                    result = playbackBiz.backup(channelBit, streamType, span[0], span[1], taskId, type);
                }
                final int code = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Zero means the device accepted the task; any other code ends it at once
                        // as the shown result.
                        if (code == 0) {
                            // Progress now comes from the device through updateLabelStatus.
                            mCurrentTaskId = taskId[0];
                            // The task is handed to TaskManager; cancelTask and updateLabelStatus
                            // take it out again when it ends.
                            TaskManager.addTask(new TaskEntity(taskId[0], 0, 0));
                        } else {
                            mCurrentResult = code;
                            mCurrentTaskState = COMPLETE_STATE;
                        }
                        showTaskStatus();
                    }
                });
            }
        });
    }

    private void cancelTask() {
        // The id is captured before the cancel runs on the worker, so a later task cannot change
        // which id is cancelled.
        final int taskId = mCurrentTaskId;
        if (mCurrentTaskState != BEING_STATE || taskId == Constant.NO_TASK)
            return;
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                playbackBiz.cancelBackup(taskId);
            }
        });
        // The task is marked cancelled right away without waiting for the device; later reports
        // for the id are dropped because the state is no longer BEING.
        TaskManager.removeTask(taskId);
        mCurrentResult = ErrorCode.EXPORT_CANCEL.getCode();
        mCurrentTaskState = COMPLETE_STATE;
        showTaskStatus();
    }

    private void unlock() {
        // Unlock does not touch the task state, so it can run while a backup is in progress.
        final String[] span = getSpan();
        final int channelBit = 1 << getChannel();
        final int streamType = getStreamType();
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                final int result = playbackBiz.unlock(channelBit, streamType, span[0], span[1]);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The context is null after detach, so the result toast is skipped then.
                        if (mContext != null)
                            Toast.makeText(mContext, ErrorCode.parseCode(result), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** Shows the task state in the views, when they are there. Runs on the UI thread. */
    private static void showTaskStatus() {
        // This is static, so it may be called when no view exists; it then does nothing.
        if (mContext == null || mTaskStatusTextView == null)
            return;
        if (mCurrentTaskState == DEFAULT_STATE) {
            mTaskProgressBar.setVisibility(View.GONE);
            mTaskStatusTextView.setText("");
            return;
        }
        mTaskProgressBar.setVisibility(View.VISIBLE);
        mTaskProgressBar.setProgress(mCurrentProgress);
        String name = mCurrentTaskType == ExportDataType.BLACK_BOX ? "Black box export" : "Backup";
        String size = mCurrentTaskSize > 0 ? ", " + (mCurrentTaskSize / 1024) + " KB" : "";
        // While running it shows a percentage; when done it shows the text resource that
        // ErrorCode.parseCode picks for the result.
        String state = mCurrentTaskState == BEING_STATE ? mCurrentProgress + "%"
                : mContext.getString(ErrorCode.parseCode(mCurrentResult));
        mTaskStatusTextView.setText(name + size + ": " + state);
        // parseCodeColor decides between the success colour and the failure colour for the current
        // result.
        mTaskStatusTextView.setTextColor(mContext.getResources().getColor(
                ErrorCode.parseCodeColor(mCurrentResult) ? R.color.execute_success : R.color.execute_failed));
    }

    /**
     * A progress report from the device (MainActivity, UI thread). Only the task started here is
     * taken; an error ends it, as does progress 100 or the device's "task complete" code.
     */
    public static void updateLabelStatus(final TaskEntity task) {
        // Drops reports for other tasks, for a task that is not yet known, and for a task that has
        // already ended.
        if (task == null || task.getTaskId() != mCurrentTaskId || mCurrentTaskState != BEING_STATE)
            return;
        int errorCode = task.getErrorCode();
        // A non-zero code other than TASK_COMPLETE ends the task with that code as the shown
        // result.
        if (errorCode != 0 && errorCode != ErrorCode.TASK_COMPLETE.getCode()) {
            mCurrentResult = errorCode;
            mCurrentTaskState = COMPLETE_STATE;
        } else {
            // Keeps the highest progress so far, so reports of 40 then 35 still show 40.
            mCurrentProgress = Math.max(mCurrentProgress, task.getProgress());
            // TASK_COMPLETE, or progress at or above COMPLETE_PROGRESS, ends the task as a success
            // at full progress.
            if (errorCode != 0 || mCurrentProgress >= Constant.COMPLETE_PROGRESS) {
                mCurrentProgress = Constant.COMPLETE_PROGRESS;
                mCurrentResult = ErrorCode.SUCCESS.getCode();
                mCurrentTaskState = COMPLETE_STATE;
            }
        }
        if (mCurrentTaskState == COMPLETE_STATE)
            TaskManager.removeTask(mCurrentTaskId);
        showTaskStatus();
    }

    /** Forgets the task and the searched spans (logout). */
    public static void restoreInitState() {
        // Returns to DEFAULT, so showTaskStatus hides the bar; clearing mContext keeps the views
        // untouched until the next attach.
        mCurrentTaskId = Constant.NO_TASK;
        mCurrentTaskState = DEFAULT_STATE;
        mCurrentProgress = 0;
        mCurrentResult = Constant.NO_RESULT;
        mCurrentTaskSize = 0;
        mCurrentTaskType = null;
        mContext = null;
        VideoTimestampManager.newInstance().clear();
    }
}
