/*
 * Binds a list of IP camera upgrade entries to list rows. Each row shows a checkbox, the 1-based
 * channel number, the current version and a colored result text. Checkbox changes are written
 * straight back into the entity, so the list itself holds the selection state. Clicks on a
 * checkbox are forwarded to the listener given to the constructor, and the checkbox tag carries
 * its entity so that listener can tell which row was clicked.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.IPCUpgradeEntity;

import java.util.List;

/**
 * IPC 版本升级列表适配器。
 */
public class IPCUpgradeAdapter extends BaseAdapter {

    private static final String TAG = "IPCUpgradeAdapter";

    private final static boolean DEBUG = true;

    /**
     * Held without copying; getCount and getView read it on every call, and a null list yields
     * zero rows.
     */
    private List<IPCUpgradeEntity> mIPCUpgradeList;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private View.OnClickListener mClickListener;

    public IPCUpgradeAdapter(Context context, List<IPCUpgradeEntity> ipcUPgradeList, LayoutInflater inflater, View.OnClickListener clickListener) {
        mContext = context;
        mIPCUpgradeList = ipcUPgradeList;
        mLayoutInflater = inflater;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mIPCUpgradeList == null ? 0 : mIPCUpgradeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return mIPCUpgradeList == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (DEBUG) Log.d(TAG, "getView(" + position +")");
        View ipcVersionView = null;
        if (mIPCUpgradeList != null) {
            if (convertView == null) {
                // Rows are recycled, so a non-null convertView still carries the previous row's
                // views and listeners, and all of them are rebound below.
                convertView = mLayoutInflater.inflate(R.layout.ipc_upgrade_item, null, false);
            }
            final IPCUpgradeEntity entity = mIPCUpgradeList.get(position);
            if (entity != null) {
                CheckBox channelCheckBox = (CheckBox) convertView.findViewById(R.id.ipc_upgrade_cb);
                // The listener is replaced before the setChecked call below. On a recycled row the
                // old listener would otherwise write this row's checked value into the previous
                // row's entity.
                channelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        entity.setChecked(isChecked);
                        if (DEBUG) Log.d(TAG, "onCheckedChanged()");
                    }
                });
                channelCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DEBUG) Log.d(TAG, "onClick()");
                        if (mClickListener != null) {
                            mClickListener.onClick(v);
                        }
                    }
                });
                TextView channelTextView = (TextView) convertView.findViewById(R.id.ipc_upgrade_ch_tv);
                TextView curVersionTextView = (TextView) convertView.findViewById(R.id.ipc_upgrade_current_version_tv);
                TextView resultTextView = (TextView) convertView.findViewById(R.id.ipc_upgrade_result_tv);

                // Restoring the stored state fires the listener just set, which writes the same
                // value back, so the entity does not change.
                channelCheckBox.setChecked(entity.isChecked());
                channelCheckBox.setTag(entity);
                // Channels are numbered from 0, so channel 0 shows as "1".
                channelTextView.setText(String.valueOf(entity.getChannel() + 1));
                curVersionTextView.setText(entity.getCurrentVerison());
                // The device text for a missing file is replaced by the localized
                // no_legal_upgrade_files string. Any other description, including null, is shown
                // as it is.
                resultTextView.setText((entity.getDescription() != null &&
                        entity.getDescription().equals("文件不存在")) ?
                        mContext.getResources().getString(R.string.no_legal_upgrade_files) :
                        entity.getDescription());
                if (mContext != null) {
                    if (DEBUG) Log.d(TAG, "ErrorCode(" + entity.getErrorCode() + ")=" +
                            ErrorCode.parseCodeColor(entity.getErrorCode()));
                    // A true result from parseCodeColor picks the success color and anything else
                    // picks the failed color. Both branches set a color, so a recycled row never
                    // keeps the previous row's color.
                    if (ErrorCode.parseCodeColor(entity.getErrorCode())) {
                        resultTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                    } else {
                        resultTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                    }
                }
                ipcVersionView = convertView;
            }
        }
        return ipcVersionView;
    }
}
