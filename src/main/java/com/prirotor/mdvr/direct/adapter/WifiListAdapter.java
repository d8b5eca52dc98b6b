/*
 * Shows scanned Wi-Fi networks as rows with the network name and a signal icon. The icon is chosen
 * from the scan level split into five steps. Each row view's tag holds its ScanResult so click
 * handlers can read the network back, and setmWifiList swaps the backing list.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.util.List;

/**
 * 扫描到的WIFI列表适配器。
 */
public class WifiListAdapter extends BaseAdapter {

    private static final String TAG = "WifiListAdapter";

    private List<ScanResult> mWifiList;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public WifiListAdapter(List<ScanResult> wifiList, LayoutInflater inflater,
                           Context context) {
        mWifiList = wifiList;
        mLayoutInflater = inflater;
        mContext = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; a null list throws here and in getView.
        return mWifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.wifi_item, null);
        }
        ScanResult sr = mWifiList.get(position);
        // Stored on the row so a click on the row gives back the exact ScanResult it shows.
        convertView.setTag(sr);

        TextView textView = (TextView) convertView.findViewById(R.id.wifi_ssid_tv);

        if (MyApp.isScanST) {
            // When MyApp.isScanST is set, the first three characters of the SSID are hidden. An
            // SSID shorter than three characters would throw StringIndexOutOfBoundsException.
            textView.setText(sr.SSID.substring(3));
        } else {
            textView.setText(sr.SSID);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.wifi_signal_iv);
        // The level is mapped onto 5 steps; 0 and 1 both show the weakest icon, so a recycled row
        // never keeps the previous row's icon.
        int numlevel = WifiUitl.getSignalNumsLevel(sr.level,5);
        if(numlevel<=1) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_signal_selected_25_of_100));
        }else if(numlevel==2) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_signal_selected_50_of_100));
        }else if(numlevel==3) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_signal_selected_75_of_100));
        }else if(numlevel==4) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_signal_selected_100_of_100));
        }

        return convertView;
    }

    public void setmWifiList(List<ScanResult> wifiList) {
        // Only the reference is replaced; shown rows change once the view is redrawn, for example
        // after notifyDataSetChanged.
        this.mWifiList = wifiList;
    }
}
