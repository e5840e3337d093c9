/*
 * Shows a three-row, single-choice list of lock methods (password, pattern, fingerprint), each
 * with an icon and a radio mark. Tapping a row stores its index as the selection and redraws the
 * list, so the marked row follows the tap. The caller reads the choice back through
 * getSelectedType.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvania.pgsecureapp.R;

import java.util.ArrayList;

public class LockTypeListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Row order is fixed: 0 password, 1 pattern, 2 fingerprint; the selected index and
     * getLockIcon's cases use the same numbering.
     */
    private ArrayList<String> mLockTypes = new ArrayList<>();
    private int mSelectedType;

    /**
     * selectedType is a row index; a value outside 0..2 leaves no row marked.
     */
    public LockTypeListAdapter(Context context, int selectedType) {
        mLockTypes.add(context.getString(R.string.password));
        mLockTypes.add(context.getString(R.string.pattern));
        mLockTypes.add(context.getString(R.string.fingerprint));
        mInflater = LayoutInflater.from(context);
        mSelectedType = selectedType;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_view_item_lock_type, null);
            holder = new ViewHolder();
            holder.textview_LockType = (TextView) view.findViewById(R.id.textv_locker);
            holder.imageViewLock = (ImageView) view.findViewById(R.id.imgv_lock_type);
            holder.imageSelector = (ImageView) view.findViewById(R.id.imgv_selector);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set on every bind so the captured position matches the current row; both branches store
        // the tapped index and redraw, which moves the radio mark and the active icon to the
        // tapped row.
        view.setOnClickListener(new View.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(View v) {
                if (position == 2) {
                    mSelectedType = position;
                    notifyDataSetChanged();
                } else {
                    mSelectedType = position;
                    notifyDataSetChanged();
                }
            }
        });
        // Only the row whose index equals mSelectedType gets the active icon and the "on" radio,
        // and all other rows get the plain versions.
        if (position == mSelectedType) {
            holder.imageViewLock.setImageResource(getLockIcon(position, true));
            holder.imageSelector.setImageResource(R.drawable.img_radio_butt_on);
        } else {
            holder.imageViewLock.setImageResource(getLockIcon(position, false));
            holder.imageSelector.setImageResource(R.drawable.img_radio_butt_off);
        }
        holder.textview_LockType.setText("" + mLockTypes.get(position));
        return view;
    }

    /**
     * Index of the row tapped last, or the constructor value if no row has been tapped.
     */
    public int getSelectedType() {
        return mSelectedType;
    }

    @Override
    public int getCount() {
        return mLockTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mLockTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView textview_LockType;
        ImageView imageViewLock;
        ImageView imageSelector;
    }

    /**
     * Picks the icon for a row index; 0 and 1 have their own cases and any other index falls to
     * fingerprint, so getLockIcon(2, true) returns the active fingerprint icon.
     */
    private int getLockIcon(int position, boolean active) {
        int icon;
        switch (position) {
            case 0:
                if (active)
                    icon = R.drawable.icon_lock_pwd_active_img;
                else icon = R.drawable.icon_lock_pwd;
                break;
            case 1:
                if (active)
                    icon = R.drawable.icon_lock_ptrnn_active;
                else icon = R.drawable.icon_lock_pattern_img;

                break;
            default:
                if (active)
                    icon = R.drawable.icon_lock_finger_print_active_img;
                else icon = R.drawable.icon_lock_fingerprint_img;
        }
        return icon;
    }
}
