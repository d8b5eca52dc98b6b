/*
 * Feeds a list or grid with one image per resource id in ImageUtil.imgResId and reuses row views.
 * Each row first tries ImageUtil's memory cache, keyed by the id as a decimal string. On a miss,
 * ImageUtil.loadBitmap is asked to load the image into the row's view.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.util.ImageUtil;

public class PlaybackImageAdapter extends BaseAdapter {

    private Context context;

    public PlaybackImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ImageUtil.imgResId.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id for that position, boxed as an Integer.
        return ImageUtil.imgResId[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View playbackImageView = null;
        if (convertView == null) {
            playbackImageView = LayoutInflater.from(context).inflate(R.layout.playback_image_item, null);
        } else {
            playbackImageView = convertView;
        }
        //展示图片
        ImageView image = (ImageView) playbackImageView.findViewById(R.id.playback_item_image);
        //优先使用内存缓存的bitmap资源
        int id = ImageUtil.imgResId[position];
        // A cache hit is shown at once; on a miss, loadBitmap is handed the resource id and the
        // target view.
        Bitmap bitmap = ImageUtil.getBitmapFromMemCache(String.valueOf(id));
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            //加载图片资源
            ImageUtil.loadBitmap(context.getResources(), id, image);
        }
        return playbackImageView;
    }
}
