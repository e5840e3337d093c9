/*
 * Lists profiles as choices for the shake lock and keeps the chosen profile's name in the
 * ShakeProfile string preference through PInfoData. Each row compares that stored name with its
 * own profile name to pick the active or plain icons, so the choice is keyed by name rather than
 * id. A tap anywhere on a row passes the same gate as the profile list: notification policy access
 * from API 23 on, a toast above API 28, then the auto-start, overlay and accessibility checks.
 * AppTakePermissionActivity is opened when overlay or accessibility is missing. A permitted tap
 * toggles the preference, and notifyDataSetChanged redraws every row from it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;

import java.util.ArrayList;

public class ProfileShakeLockAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Held by reference from the caller. Only profile names are read from it here, and nothing is
     * written back.
     */
    private ArrayList<ProfileDetailsData> mProfileList;
    private LayoutInflater mInflater;


    public ProfileShakeLockAdapter(Context context, ArrayList<ProfileDetailsData> arrayList)
    {
        this.context = context;
        mProfileList = arrayList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Reuses a recycled row through its tagged ViewHolder, reads the preference once per bind, and
     * sets a fresh click listener on the whole row each time.
     */
    @SuppressLint({"InflateParams", "NewApi", "ResourceAsColor"})
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_view_item_shake_profile, null);
            viewHolder.textProfileName = (TextView) view.findViewById(R.id.textv_profile_name);
            viewHolder.lLayout = (RelativeLayout) view.findViewById(R.id.layout_bg);
            viewHolder.imageViewProfile = (ImageView) view.findViewById(R.id.imgv_shake);
            viewHolder.imageSelector = (ImageView) view.findViewById(R.id.imgv_selector);
            view.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //------- Set view
        String nameForShake =  PInfoData.getStrPrefs("ShakeProfile", context);
        if (nameForShake != null) {
            // The match is an exact, case-sensitive comparison of names, so any row whose name
            // equals the stored text shows as chosen.
            if (nameForShake.equals(mProfileList.get(i).getProfileName())) {
                viewHolder.imageViewProfile.setImageResource(R.drawable.img_shake_lock_list_ic_active);
                viewHolder.imageSelector.setImageResource(R.drawable.img_radio_butt_on);
            } else {
                viewHolder.imageViewProfile.setImageResource(R.drawable.img_shake_lock_list_ic);
                viewHolder.imageSelector.setImageResource(R.drawable.img_radio_butt_off);
            }
        }

        // Concatenating with the empty string turns a null name into the text "null" instead of
        // throwing.
        viewHolder.textProfileName.setText("" + mProfileList.get(i).getProfileName());

        //------set listner
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NotificationManager notificationManager = (NotificationManager) ProfileShakeLockAdapter.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From API 23 on, missing notification policy access opens the system settings
                // screen and ends the tap with no change to the preference.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                        ProfileShakeLockAdapter.this.context.startActivity(intent);
                        return;
                    }
                }
                //------------------------------------------------
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Toast.makeText(ProfileShakeLockAdapter.this.context, ProfileShakeLockAdapter.this.context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                } else {
                    if (GlobleMethodInfo.hasAutoStartPermission(context)) {
                        if (GlobleMethodInfo.hasManageOverlayPermission(context)) {
                            if (GlobleMethodInfo.hasAccessibilityPermission(context)) {
                                try {
                                    // Tapping the chosen profile clears the choice by storing the
                                    // localized no_profile_selected text in place of a name.
                                    // Tapping any other row replaces the stored name with its own.
                                    if (nameForShake != null && nameForShake.equals(mProfileList.get(i).getProfileName())) {
                                        PInfoData.setStringPrefs("ShakeProfile", ProfileShakeLockAdapter.this.context, ProfileShakeLockAdapter.this.context.getString(R.string.no_profile_selected));
                                    } else {
                                        PInfoData.setStringPrefs("ShakeProfile", ProfileShakeLockAdapter.this.context, "" + mProfileList.get(i).getProfileName());
                                    }
                                } catch (Exception e) {

                                }

                                // Redraws every row so the row chosen before loses its active
                                // icons and the new one gains them.
                                notifyDataSetChanged();

                            } else {
                                // Overlay is checked before accessibility, so the user is led to
                                // grant them one at a time in that order.
                                Intent intentAcc = new Intent(ProfileShakeLockAdapter.this.context, AppTakePermissionActivity.class);
                                intentAcc.putExtra("permission", GeneralParams.ACCESSIBILITY);
                                intentAcc.putExtra("where", 1);
                                ProfileShakeLockAdapter.this.context.startActivity(intentAcc);
                            }
                        } else {
                            Intent navigatePermission = new Intent(ProfileShakeLockAdapter.this.context, AppTakePermissionActivity.class);
                            navigatePermission.putExtra("permission", GeneralParams.MANAGE_OVERLAY);
                            navigatePermission.putExtra("where", 1);
                            ProfileShakeLockAdapter.this.context.startActivity(navigatePermission);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return mProfileList.size();
    }

    @Override
    public Object getItem(int i) {
        return mProfileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the views found when the row is first inflated and is kept on the row's tag for
     * reuse.
     */
    private class ViewHolder
    {
        public ImageView imageSelector;
        public ImageView imageViewProfile;
        public TextView textProfileName;
        public RelativeLayout lLayout;

        private ViewHolder()
        {
        }
    }
}
