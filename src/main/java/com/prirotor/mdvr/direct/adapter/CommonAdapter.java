/*
 * Backs a list view from a list of T: getView reuses or inflates a row through ViewHolder, then
 * the subclass's convert fills it for the item at that position. A single flag, changed by
 * setCanClick, decides whether every row is enabled.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that inflates one layout per row and leaves filling it to convert. A null list is
 * shown as empty.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Protected and read again on every getCount, so a subclass can swap or edit it and then call
     * notifyDataSetChanged.
     */
    protected List<T> mDatas;
    private final int mItemLayoutId;
    /**
     * When false the rows themselves are disabled (no selection or item click), while views
     * inside a row keep their own click listeners.
     */
    private boolean isCanClick = true;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return isCanClick;
    }

    @Override
    public boolean isEnabled(int position) {
        return isCanClick;
    }

    public void setCanClick(boolean canClick) {
        this.isCanClick = canClick;
        // Makes the list ask isEnabled again, so rows already on screen pick up the new flag.
        notifyDataSetChanged();
    }

    public abstract void convert(ViewHolder helper, T item, int position);
}
