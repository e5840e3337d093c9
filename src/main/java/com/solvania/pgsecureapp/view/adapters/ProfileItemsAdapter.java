/*
 * Binds a list of profiles to rows that show a name, a profile icon and a radio-style selector,
 * and lets a tap on the selector switch which profile is active. Each row's icons come from the
 * active profile reported by DatabseFunc, matched by id, while the tap handler reads and rewrites
 * the isActive flag on the shared list entries. A tap first needs notification policy access from
 * API 23 on. Above API 28 it is refused with a toast. Otherwise it walks the auto-start, overlay
 * and accessibility checks, and AppTakePermissionActivity is opened when overlay or accessibility
 * is missing. After a change notifyDataSetChanged redraws every row against the new state.
 */
package com.solvania.pgsecureapp.view.adapters;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.DeviceData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;

import java.util.ArrayList;

public class ProfileItemsAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Held by reference from the caller, not copied here, so the isActive changes made by the tap
     * handler land on the caller's objects too.
     */
    private ArrayList<ProfileDetailsData> mProfilesList;
    private Context context;

    public ProfileItemsAdapter(Context context, ArrayList<ProfileDetailsData> list)
    {
        this.context = context;
        mProfilesList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Reuses a recycled row when one is passed in and reads its cached views from the tag, so
     * findViewById runs only when a row is first inflated. Each bind sets a new click listener on
     * the selector, replacing the one from the row's previous position, and the final i ties that
     * listener to the row now shown.
     */
    @SuppressLint({"InflateParams", "NewApi"})
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_view_item_profile_list_new, null);
            viewHolder = new ViewHolder();
            viewHolder.textProfileName = (TextView) view.findViewById(R.id.textv_profile_name);
            viewHolder.mImageSelector = (ImageView) view.findViewById(R.id.imgv_selector);
            viewHolder.mImageProfile = (ImageView) view.findViewById(R.id.imgv_profile);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.textProfileName.setText(mProfilesList.get(i).getProfileName() +"");
        try {
            // A row counts as active only when its id equals the id of the profile DatabseFunc
            // reports as active. A null active profile, or any exception thrown while reading it,
            // falls back to the inactive icons.
            if (DatabseFunc.getActiveProfile() != null && mProfilesList.get(i).getId() == DatabseFunc.getActiveProfile().getId()) {
                viewHolder.mImageSelector.setImageResource(R.drawable.img_radio_butt_on);
                viewHolder.mImageProfile.setImageResource(R.drawable.prof_list_ic_active);
            } else {
                viewHolder.mImageSelector.setImageResource(R.drawable.img_radio_butt_off);
                viewHolder.mImageProfile.setImageResource(R.drawable.prof_list_ic);
            }
        } catch ( Exception e) {
            viewHolder.mImageSelector.setImageResource(R.drawable.img_radio_butt_off);
            viewHolder.mImageProfile.setImageResource(R.drawable.prof_list_ic);
        }
        // A final copy lets the anonymous listener change this row's icons at once, before
        // notifyDataSetChanged redraws the list.
        final ViewHolder holder = viewHolder;
        viewHolder.mImageSelector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 23 on, if notification policy access is missing, the user is sent to
                // the system settings screen and the tap stops here with nothing else checked or
                // changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                        context.startActivity(intent);
                        return;
                    }
                }
                // Above API 28 the switch is refused with a toast, so the permission checks and
                // state changes below run only on API 28 and lower.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Toast.makeText(context, context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                } else {
                    if (GlobleMethodInfo.hasAutoStartPermission(context)) {
                        if (GlobleMethodInfo.hasManageOverlayPermission(context)) {
                            if (GlobleMethodInfo.hasAccessibilityPermission(context)) {
                                // A tap on a row whose flag is 1 turns it off, both in memory and
                                // through DatabseFunc.deactivateProfile, and no other entry is
                                // touched.
                                if (mProfilesList.get(i).getIsActive() == 1) {
                                    mProfilesList.get(i).setIsActive(0);

                                    DatabseFunc.deactivateProfile(mProfilesList.get(i).getId());
                                    holder.mImageSelector.setImageResource(R.drawable.img_radio_butt_off);
                                    holder.mImageProfile.setImageResource(R.drawable.prof_list_ic);
                                } else {
                                    holder.mImageSelector.setImageResource(R.drawable.img_radio_butt_on);
                                    holder.mImageProfile.setImageResource(R.drawable.prof_list_ic_active);
                                    // The icons switch before the database call. Device controls
                                    // are applied only when changeActiveProfile returns true.
                                    if (DatabseFunc.changeActiveProfile(mProfilesList.get(i).getId(), context)) {
                                        ProfileDetailsData detailsData = DatabseFunc.getProfileDetails(mProfilesList.get(i).getId());
                                        DeviceData.setControls(context, detailsData);
                                    }
                                    // Every entry is cleared before the tapped one is set to 1, so
                                    // after this branch at most one entry in the list holds
                                    // isActive 1.
                                    for (int j = 0; j < mProfilesList.size(); j++) {
                                        mProfilesList.get(j).setIsActive(0);
                                    }
                                    mProfilesList.get(i).setIsActive(1);
                                }
                                notifyDataSetChanged();
                            } else {
                                // Overlay is granted but accessibility is not, so the permission
                                // screen is opened with permission 2 and where 1.
                                Intent intentAcc = new Intent(context, AppTakePermissionActivity.class);
                                intentAcc.putExtra("permission", 2);
                                intentAcc.putExtra("where", 1);
                                context.startActivity(intentAcc);
                            }
                        } else {
                            // Overlay is checked before accessibility, so a user who lacks both is
                            // asked for overlay first.
                            Intent navigatePermission = new Intent(context, AppTakePermissionActivity.class);
                            navigatePermission.putExtra("permission", 1); // 1 for manage overly
                            navigatePermission.putExtra("where", 1);
                            context.startActivity(navigatePermission);
                        }
                    }

                }
            }
        });
        return view;
    }

    public int getCount() {
        return mProfilesList.size();
    }

    public Object getItem(int i) {
        return mProfilesList.get(i);
    }

    /**
     * Positions double as ids, so an id names a slot in the list rather than a stored profile.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the three row views on the row's tag so that a recycled row needs no lookup.
     */
    private class ViewHolder {
        ImageView mImageProfile;
        ImageView mImageSelector;
        TextView textProfileName;

        private ViewHolder() {
        }
    }
}
