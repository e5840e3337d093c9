/*
 * Feeds a spinner with one row per profile, showing each profile's name in the shared spinner row
 * layout. Position, list index and item id are the same number, and there is no placeholder row.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.ProfileDetailsData;

import java.util.ArrayList;

public class ProfileSpinnerItemAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<ProfileDetailsData> mProfileList;
    private Context context;

    public ProfileSpinnerItemAdapter(Context context, ArrayList<ProfileDetailsData> list)
    {
        this.context = context;
        mProfileList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Inflates the row once and keeps its TextView in a ViewHolder on the tag, so a recycled row
     * goes straight to setting the text. A null name shows as the text "null".
     */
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

        viewHolder.textProfileName.setText("" + mProfileList.get(i).getProfileName());
        return view;
    }

    public int getCount() {
        return mProfileList.size();
    }

    public Object getItem(int i) {
        return mProfileList.get(i);
    }

    /**
     * Returns the position, so selecting by id gives the list index, not a stored profile id.
     */
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder
    {
        public TextView textProfileName;

        private ViewHolder()
        {
        }
    }
}
