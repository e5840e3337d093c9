/*
 * Feeds a spinner with a leading "none" entry followed by the profiles, so every position is
 * shifted by one against the list. For example, with three profiles getCount returns 4, position 0
 * shows the none text and position 2 shows list entry 1.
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

public class ProfileSpinnerForLocationItemAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<ProfileDetailsData> mProfileList;
    private Context context;

    public ProfileSpinnerForLocationItemAdapter(Context context, ArrayList<ProfileDetailsData> list)
    {
        this.context = context;
        mProfileList = list;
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
        // Position 0 is the placeholder row, and every other position maps to list index i-1.
        if (i == 0) {
            viewHolder.textProfileName.setText(context.getString(R.string.none));
        } else {
            viewHolder.textProfileName.setText("" + mProfileList.get(i-1).getProfileName());
        }
        return view;
    }

    public int getCount() {
        return mProfileList.size() + 1;
    }

    public Object getItem(int i) {
        // Callers get null for the placeholder, so a null item means that no profile was picked.
        return i == 0 ? null : mProfileList.get(i-1);
    }

    /**
     * Returns the spinner position, not a profile id, so id 0 stands for the placeholder.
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
