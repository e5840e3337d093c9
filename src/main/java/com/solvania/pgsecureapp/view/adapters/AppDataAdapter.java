/*
 * Shows a searchable list of applications from ApplicationDataInfo records, each row with a name,
 * an icon and a checkbox that marks the app as locked. Two fields start as the same list: the full
 * source list and the shown list, which the filter later replaces with its results, and every
 * position refers to the shown list. getView fills a row from the shown list and reads its lock
 * state from the database. A checkbox click walks through a fixed chain of checks before it saves
 * or deletes the app's lock entry, and any check that fails unticks the box again.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.ApplicationDataInfo;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;

import java.util.ArrayList;

public class AppDataAdapter extends BaseAdapter implements Filterable {
    /**
     * Full, unfiltered list; each filter pass copies from it and never changes it.
     */
    private ArrayList<ApplicationDataInfo> appInfoArraysList;
    private Context mContext;
    /**
     * List the rows come from; getView, getItem and getCount all index into this one.
     */
    private ArrayList<ApplicationDataInfo> infoArraysList;
    private LayoutInflater mInflater;

    /**
     * Both fields hold the same list instance until the first filter result is published.
     */
    public AppDataAdapter(Context context, ArrayList<ApplicationDataInfo> appDataInfo) {
        mContext = context;
        appInfoArraysList = appDataInfo;
        infoArraysList = appDataInfo;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row keeps its holder in the view tag, so the three lookups run only once for
        // each inflated view.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_view_item_app_list, null);
            holder = new ViewHolder();
            holder.textviewAppName = (TextView) view.findViewById(R.id.textv_appname);
            holder.imageViewIcon = (ImageView) view.findViewById(R.id.imgv_icon);
            holder.checkboxLocker = (CheckBox) view.findViewById(R.id.chk_locker);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is set again on every bind and replaces the one from the row's earlier
        // position, so the captured i matches the item this row now shows.
        holder.checkboxLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above Android 9 (P) locking is not offered, and the tick the click just made is
                // undone.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Toast.makeText(mContext, mContext.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                    holder.checkboxLocker.setChecked(false);
                } else {
                    // The checks run in order: auto-start, overlay, accessibility, stored lock
                    // setup, then the backup password rule; the first that fails unticks the box
                    // and the rest are skipped.
                    if(GlobleMethodInfo.hasAutoStartPermission(mContext)) {
                        boolean result = GlobleMethodInfo.hasManageOverlayPermission(mContext);
                        if (result) {
                            boolean accessibilityResult = GlobleMethodInfo.hasAccessibilityPermission(mContext);
                            if (accessibilityResult) {
                                boolean pattern_chk = GlobleMethodInfo.chkForPattern(mContext);
                                if (pattern_chk) {
                                    try {
                                        String backupPassword = PInfoData.getStrPrefs("backuppassword", mContext);
                                        // When the stored Type preference is 1 and the backup
                                        // password is an empty string, the click is refused with a
                                        // toast.
                                        if ((PInfoData.getIntegerPref("Type", mContext) == 1)
                                                && (backupPassword.isEmpty())) {
                                            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.setbackup_password), Toast.LENGTH_LONG);
                                            toast.show();
                                            holder.checkboxLocker.setChecked(false);
                                        } else {
                                            // The CheckBox has already toggled itself before
                                            // onClick runs, so isChecked gives the state the user
                                            // asked for: ticked saves a default lock entry,
                                            // unticked deletes the package's entry.
                                            if (holder.checkboxLocker.isChecked()) {
                                                DatabseFunc.saveDefaultDataLock(infoArraysList.get(i).getAppName(), infoArraysList.get(i).getPackageName(), AppliDetailsData.DID_NOT_SHOW_LOCK);
                                                holder.checkboxLocker.setChecked(true);

                                            } else {
                                                DatabseFunc.deletePackageFromDefaultApplication(infoArraysList.get(i).getPackageName());
                                                holder.checkboxLocker.setChecked(false);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    holder.checkboxLocker.setChecked(false);
                                    GlobleMethodInfo.alertsForAppLock(mContext);
                                }
                            } else {
                                holder.checkboxLocker.setChecked(false);
                                // Opens the permission screen with permission 2 when only the
                                // accessibility check failed; the overlay failure below sends 1.
                                Intent intent = new Intent(mContext, AppTakePermissionActivity.class);
                                intent.putExtra("permission", 2);
                                intent.putExtra("where", 1);
                                mContext.startActivity(intent);

                            }
                        } else {
                            holder.checkboxLocker.setChecked(false);
                            Intent intent = new Intent(mContext, AppTakePermissionActivity.class);
                            intent.putExtra("permission", 1);
                            intent.putExtra("where", 1);
                            mContext.startActivity(intent);
                        }
                    }else {
                        holder.checkboxLocker.setChecked(false);
                    }
                }
            }
        });
        try {
            holder.textviewAppName.setText("" + infoArraysList.get(i).getAppName());
            // Icon bytes are decoded on every bind; BitmapFactory returns null for bytes it cannot
            // decode.
            Bitmap bmImage = BitmapFactory.decodeByteArray(infoArraysList.get(i).getIconData(), 0, infoArraysList.get(i).getIconData().length);
            holder.imageViewIcon.setImageBitmap(bmImage);
        } catch (Exception e) {

        }
        try {
            // The tick is read back from the database on every bind, because a recycled view may
            // still show the tick of the app it held before.
            if (DatabseFunc.isDefaultApplicationSecure(infoArraysList.get(i).getPackageName())) {
                holder.checkboxLocker.setChecked(true);
            } else {
                holder.checkboxLocker.setChecked(false);
            }

        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the shown list for the result and redraws, so positions from then on index
                // into the filtered list.
                infoArraysList = (ArrayList<ApplicationDataInfo>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                try {
                    // Each pass copies the full list first, so a shorter query after a longer one
                    // widens the results again. The copy is local: this runs on the filter thread,
                    // and the shown list changes only in publishResults.
                    ArrayList<ApplicationDataInfo> infoArraysList = new ArrayList<ApplicationDataInfo>(appInfoArraysList);
                    // A null or empty query returns a copy of the whole list.
                    if (charSequence == null || charSequence.length() == 0) {
                        results.count = infoArraysList.size();
                        results.values = infoArraysList;
                    } else {
                        // The query and each name are lowercased; for example "cal" keeps both
                        // "Calculator" (prefix) and "My Calendar" (contains), in source order.
                        charSequence = charSequence.toString().toLowerCase();
                        ArrayList<ApplicationDataInfo> filteredApps = new ArrayList<ApplicationDataInfo>();
                        for (int i = 0; i < infoArraysList.size(); i++) {
                            if (infoArraysList.get(i).getAppName().toString().toLowerCase().startsWith(charSequence.toString())) {
                                filteredApps.add(infoArraysList.get(i));
                            } else if (infoArraysList.get(i).getAppName().toString().toLowerCase().contains(charSequence.toString())) {
                                filteredApps.add(infoArraysList.get(i));
                            }
                        }
                        results.count = filteredApps.size();
                        results.values = filteredApps;
                    }
                } catch (Exception e) {
                }
                return results;
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return infoArraysList.get(position);
    }

    /**
     * A null shown list counts as zero rows.
     */
    @Override
    public int getCount() {
        try {
            return infoArraysList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The id is just the position, so the same app gets a different id once the filter changes the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView imageViewIcon;
        TextView textviewAppName;
        CheckBox checkboxLocker;
    }
}
