/*
 * Inflates one row layout and stores itself as that row's tag, so get can return the same holder
 * when the list recycles the row.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for CommonAdapter. It is stored as the row view's tag, so code holding a visible row
 * (TextUtils.updateItemView) can get back to it.
 */
public class ViewHolder {

    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing parent with false takes its layout params without attaching the row; the list
        // adds the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates layoutId for a new one.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view whose tag is not a ViewHolder is not reused, and a fresh row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }
}
