/*
 * Feeds a spinner with a leading prompt row followed by saved Wi-Fi configurations, shifting each
 * position by one against the list. For example, with two configurations getCount returns 3 and
 * position 1 shows the SSID of list entry 0.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvania.pgsecureapp.R;

import java.util.ArrayList;

public class WifiSpinnerDataAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<WifiConfiguration> mWifiList;
    private Context context;

    public WifiSpinnerDataAdapter(Context context, ArrayList<WifiConfiguration> list)
    {
        this.context = context;
        mWifiList = list;
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_tem_spinner_profile_list, null);
            viewHolder = new ViewHolder();
            viewHolder.textProfileName = (TextView) view.findViewById(R.id.textv_profile_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Position 0 always shows the choose_wifi_hotspot prompt and has no configuration behind
        // it.
        if (i == 0) {
            viewHolder.textProfileName.setText(context.getString(R.string.choose_wifi_hotspot));
        } else {
            // strip the surrounding quotes from the SSID
            String hotspotName = "" + mWifiList.get(i-1).SSID;
            // The substring drops the first and last characters whatever they are, so it needs an
            // SSID at least two characters long.
            viewHolder.textProfileName.setText("" + hotspotName.substring(1,hotspotName.length()-1));
        }
        return view;
    }

    public int getCount() {
        return mWifiList.size()+1;
    }

    public Object getItem(int i) {
        // Returns null for the prompt row, so callers can tell that no network was chosen.
        return i == 0 ? null : mWifiList.get(i-1);
    }

    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder
    {
        public TextView textProfileName;
        private ViewHolder() {  }
    }
}
