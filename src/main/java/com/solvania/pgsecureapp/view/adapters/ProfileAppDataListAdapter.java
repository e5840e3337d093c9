/*
 * A RecyclerView list of applications for a profile: each item carries a profile id, and lock
 * state is read and written per package and profile pair. The full list and the shown list start
 * as the same instance, and the filter replaces only the shown one. Binding sets the name, icon
 * and tick from the database and attaches a click handler. That handler runs the same chain of
 * version, permission and setup checks as the plain list adapter before it locks or unlocks the
 * app for that profile.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.ApplicationDataInfo;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;

import java.util.ArrayList;

public class ProfileAppDataListAdapter extends RecyclerView.Adapter<ProfileAppDataListAdapter.ViewHolder> implements Filterable {

    /**
     * List the rows come from; positions and getItemCount refer to it.
     */
    private ArrayList<ApplicationDataInfo> mAppListItems;
    /**
     * Full, unfiltered list that every filter pass copies from.
     */
    private ArrayList<ApplicationDataInfo> mArraysListApps;
    private Context mContext;

    public ProfileAppDataListAdapter(Context context, ArrayList<ApplicationDataInfo> applicationInfos) {
        mContext = context;
        mAppListItems = applicationInfos;
        mArraysListApps = applicationInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching it gives the row the RecyclerView's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_item_app_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The whole bind sits in one try, so an exception at any step skips the steps after it,
        // including setting the click listener.
        try {
            holder.textViewAppName.setText("" + mAppListItems.get(position).getAppName());

            Bitmap bmImage = BitmapFactory.decodeByteArray(mAppListItems.get(position).getIconData(), 0, mAppListItems.get(position).getIconData().length);
            holder.icon.setImageBitmap(bmImage);
            // The tick is read for this package under this item's profile id, so the same app can
            // be locked in one profile and not in another.
            if (DatabseFunc.isApplicationSecureForProfile(mAppListItems.get(position).getPackageName(), mAppListItems.get(position).getProfileDataId())) {
                holder.checkLocker.setChecked(true);
            } else {
                holder.checkLocker.setChecked(false);
            }
            // The listener captures the position given to this bind and is replaced on the next
            // bind of the holder.
            holder.checkLocker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Above Android 9 (P) locking is not offered, and the box is unticked again.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        Toast.makeText(mContext, mContext.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                        holder.checkLocker.setChecked(false);
                    } else {
                        if (GlobleMethodInfo.hasAutoStartPermission(mContext)) {
                            boolean result = GlobleMethodInfo.hasManageOverlayPermission(mContext);
                            if (result) {
                                boolean accessibilityResult = GlobleMethodInfo.hasAccessibilityPermission(mContext);
                                if (accessibilityResult) {
                                    boolean pattern_chk = GlobleMethodInfo.chkForPattern(mContext);
                                    if (pattern_chk) {
                                        String backupPassword = PInfoData.getStrPrefs("backuppassword", mContext);
                                        // When Type is 1 and no backup password is stored (null),
                                        // the click is refused with a toast.
                                        if ((PInfoData.getIntegerPref("Type", mContext) == 1)
                                                && (backupPassword == null)) {
                                            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.setbackup_password), Toast.LENGTH_LONG);
                                            toast.show();
                                            holder.checkLocker.setChecked(false);
                                        } else {
                                            // isChecked already holds the toggled state: ticked
                                            // locks the app for this profile, unticked removes its
                                            // entry for this profile only.
                                            if (holder.checkLocker.isChecked()) {
                                                DatabseFunc.lockApplication(mAppListItems.get(position).getAppName(), mAppListItems.get(position).getPackageName(), mAppListItems.get(position).getProfileDataId(), 1);
                                                holder.checkLocker.setChecked(true);

                                            } else {
                                                DatabseFunc.deletePackageFromApplication(mAppListItems.get(position).getPackageName(), mAppListItems.get(position).getProfileDataId());
                                                holder.checkLocker.setChecked(false);
                                            }
                                        }
                                    } else {
                                        holder.checkLocker.setChecked(false);
                                        GlobleMethodInfo.alertsForAppLock(mContext);
                                    }
                                } else {
                                    holder.checkLocker.setChecked(false);
                                    // Only the accessibility check failed, so the permission
                                    // screen opens with permission 2; an overlay failure below
                                    // sends 1.
                                    Intent intent = new Intent(mContext, AppTakePermissionActivity.class);
                                    intent.putExtra("permission", 2);
                                    intent.putExtra("where", 1);
                                    mContext.startActivity(intent);

                                }
                            } else {
                                holder.checkLocker.setChecked(false);
                                Intent intent = new Intent(mContext, AppTakePermissionActivity.class);
                                intent.putExtra("permission", 1);
                                intent.putExtra("where", 1);
                                mContext.startActivity(intent);
                            }
                        } else {
                            holder.checkLocker.setChecked(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return mAppListItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //Automatic on background thread
            @Override
            @SuppressLint("DefaultLocale")
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // Each pass starts from a local copy of the full list, so widening the query
                // brings items back and the shown list changes only in publishResults.
                ArrayList<ApplicationDataInfo> mAppListItems = new ArrayList<ApplicationDataInfo>(mArraysListApps);
                //If there's nothing to filter on, return the original data for your list
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = mAppListItems;
                    results.count = mAppListItems.size();
                } else {
                    // The query and each name are lowercased before matching; "cal" keeps
                    // "Calculator" by prefix and "My Calendar" by contains, in source order.
                    charSequence = charSequence.toString().toLowerCase();
                    ArrayList<ApplicationDataInfo> filterItemValues = new ArrayList<ApplicationDataInfo>();

                    for (int i = 0; i < mAppListItems.size(); i++) {

                        if (mAppListItems.get(i).getAppName().toString().toLowerCase()
                                .startsWith(charSequence.toString())) {
                            filterItemValues.add(mAppListItems.get(i));
                        } else if (mAppListItems.get(i).getAppName().toString().toLowerCase()
                                .contains(charSequence.toString())) {
                            filterItemValues.add(mAppListItems.get(i));
                        }

                    }
                    results.count = filterItemValues.size();
                    results.values = filterItemValues;
                }
                return results;

            }

            //Automatic on UI thread
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list, and notifyDataSetChanged rebinds every visible row so
                // each position points into the new list.
                mAppListItems = (ArrayList<ApplicationDataInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the three row views once, when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        CheckBox checkLocker;
        TextView textViewAppName;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgv_icon);
            checkLocker = itemView.findViewById(R.id.chk_locker);
            textViewAppName = itemView.findViewById(R.id.textv_appname);

        }
    }
}
