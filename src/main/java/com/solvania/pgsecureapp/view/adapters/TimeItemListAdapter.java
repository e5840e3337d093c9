/*
 * Shows each saved time entry with its name, its start time and a line describing the days it
 * repeats on. For an entry flagged as repeating, the day flags are fetched from the database by
 * the entry's id on every bind and joined into one string. Otherwise the row shows the
 * never_repeat text, and a missing database record shows repeat_list_error instead.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AgainDataDetails;
import com.solvania.pgsecureapp.model.SamayInfo;

import java.util.ArrayList;

public class TimeItemListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the caller. Rows only read from it.
     */
    private ArrayList<SamayInfo> mProfileItemList;
    /**
     * Scratch string shared by all rows. It is reset before each build, so its value means
     * something only within a single getView call.
     */
    private String mRepeat = "";


    // constructor
    public TimeItemListAdapter(Context context, ArrayList<SamayInfo> list)
    {
        this.mContext = context;
        this.mProfileItemList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Recycled rows reuse their cached views. Every text field is set on each bind, so no text
     * from an earlier entry carries over.
     */
    @SuppressLint({"InflateParams", "NewApi"})
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_view_time_list, null);
            viewHolder = new ViewHolder();
            viewHolder.textTimeName = (TextView) view.findViewById(R.id.textview_time_name);
            viewHolder.textRepeat = (TextView) view.findViewById(R.id.text_repeat);
            viewHolder.textTime = (TextView) view.findViewById(R.id.text_time);
            viewHolder.imageTime = (ImageView) view.findViewById(R.id.imageview_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textTimeName.setText(""+mProfileItemList.get(i).getTimeName());
        // Shows the start time as stored, with no formatting applied here.
        viewHolder.textTime.setText(""+mProfileItemList.get(i).getTimeFrom());
        // Only the value 1 counts as repeating, and any other value takes the never_repeat branch.
        if (mProfileItemList.get(i).getIsRepeat() == 1) {
            // This database lookup runs each time the row is bound, including when scrolling
            // reuses a row.
            AgainDataDetails againDetail = DatabseFunc.getSavedRepeatedTimeById(mProfileItemList.get(i).getId());
            if(againDetail!=null) {
                mRepeat = "";
                // Days are appended in Monday-to-Sunday order, each with a separator in front.
                // Monday's separator is two spaces and every later day's is a comma and a space,
                // whichever day ends up first.
                if (againDetail.getDataMon() == 1) {
                    mRepeat += ("  " + mContext.getResources().getString(R.string.Mon));
                }
                if (againDetail.getDataTue() == 1) {
                    mRepeat += (", " + mContext.getResources().getString(R.string.Tue));
                }
                if (againDetail.getDataWed() == 1) {
                    mRepeat += (", " + mContext.getResources().getString(R.string.Wen));
                }
                if (againDetail.getDataThu() == 1) {
                    mRepeat += (", " + mContext.getResources().getString(R.string.Thr));
                }
                if (againDetail.getDataFri() == 1) {
                    mRepeat += (", " + mContext.getResources().getString(R.string.Fri));
                }
                if (againDetail.getDataSat() == 1) {
                    mRepeat += (", " + mContext.getResources().getString(R.string.Sat));
                }
                if (againDetail.getDataSun() == 1) {
                    mRepeat += (", " + mContext.getResources().getString(R.string.Sun));
                }

                // With day strings "Mon" and "Wed": "  Mon, Wed" becomes " Mon, Wed". With only
                // "Tue": ", Tue" becomes " Tue". If no day flag is set, the string stays empty.
                viewHolder.textRepeat.setText(mRepeat.substring(Math.min(1, mRepeat.length())) + "");
            }else {
                viewHolder.textRepeat.setText(mContext.getString(R.string.repeat_list_error));
            }
        } else {
            viewHolder.textRepeat.setText(mContext.getString(R.string.never_repeat));
        }
        return view;
    }

    public int getCount() {
        return mProfileItemList.size();
    }

    public Object getItem(int i) {
        return mProfileItemList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        ImageView imageTime;
        TextView textRepeat;
        TextView textTime;
        TextView textTimeName;

        private ViewHolder() {
        }
    }
}
