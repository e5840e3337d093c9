/*
 * Walks the user through up to three grants in turn: drawing over other apps, accessibility, and
 * device admin. The "permission" extra picks the starting step, and the "where" extra picks a flow
 * that shows the device-admin row (0) or hides it (1). setImage checks which grants already exist,
 * ticks those rows, moves the step forward and finishes once the flow's last grant is present.
 * setText labels the button for the current step, and the button opens the matching system screen.
 * onResume reruns these checks each time the user comes back from settings.
 */
package com.solvania.pgsecureapp.view.activities;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;

public class AppTakePermissionActivity extends AppCompatActivity {

    private String tag = "AppPermissionActivity";
    private Button mButtonPermission;
    private ImageView mImageFloatingWindow, mImageUsageAccess, mImageDeviceAdmin, mImageFloatDots, mImageUsageDots;
    /**
     * Holds the current step as one of GeneralParams.MANAGE_OVERLAY, ACCESSIBILITY or
     * DEVICE_ADMIN. It starts from the extra and is moved forward by setImage.
     */
    private int permission;
    /**
     * 0 selects the three-step flow and 1 the two-step flow without device admin. Any other value
     * leaves the layout defaults and skips both finish checks in setImage.
     */
    private int fromWhere;
    private ActionBar mActionBar;
    private TextView mTextFloatWindow, mTextUsageAccess, mTextDeviceAdmin, mTextDescription;
    private LinearLayout mLayoutFloatingWindow, mLayoutUsageAccess, mLayoutDeviceAdmin;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_permission_data);
        setActionDataBar();
        initGlobalData();
    }

    private void setImage() {
        // The checks run in order and each later grant overwrites the step. So with accessibility
        // granted, the step becomes DEVICE_ADMIN even if the overlay grant is missing.
        if (GlobleMethodInfo.hasManageOverlayPermission(this)) {
            permission = GeneralParams.ACCESSIBILITY;
            mImageFloatingWindow.setImageResource(R.drawable.tic_tick_arrow);
            mImageFloatingWindow.setColorFilter(ContextCompat.getColor(this, R.color.accent));
            mTextFloatWindow.setTextColor(getResources().getColor(R.color.accent));
            mImageFloatDots.setColorFilter(ContextCompat.getColor(this, R.color.accent));
        }
        if (GlobleMethodInfo.hasAccessibilityPermission(this)) {
            permission = GeneralParams.DEVICE_ADMIN;
            mImageUsageAccess.setImageResource(R.drawable.tic_tick_arrow);
            mImageUsageAccess.setColorFilter(ContextCompat.getColor(this, R.color.accent));
            mTextUsageAccess.setTextColor(getResources().getColor(R.color.accent));
            mImageUsageDots.setColorFilter(ContextCompat.getColor(this, R.color.accent));
            // In the two-step flow, accessibility is the last grant, so the screen closes as soon
            // as it is present.
            if (fromWhere == 1) {
                finish();
            }
        }
        if (fromWhere == 0) {
            // Reads RemoteDataAccessActivity's static policy manager and component name, so both
            // must be set before this screen opens in the three-step flow.
            if (RemoteDataAccessActivity.mDevicePolicyManager.isAdminActive(RemoteDataAccessActivity.mComponentName)) {
                mImageDeviceAdmin.setImageResource(R.drawable.tic_tick_arrow);
                mImageDeviceAdmin.setColorFilter(ContextCompat.getColor(this, R.color.accent));
                mTextDeviceAdmin.setTextColor(getResources().getColor(R.color.accent));
                finish();
            }
        }
    }

    private void showAccessibilityPermissionDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The explanation layout is shown first; only the positive button leads on to the settings
        // screen.
        final View dialogView = inflater.inflate(R.layout.layout_view_for_admin, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens accessibility settings by action string. The outcome is picked up by
                // setImage on the next onResume.
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /*
     * open os  Draw over other apps
     * */
    private void openFloatPermission() {
        try {
            // Below API 23 (M), or when overlay drawing is already allowed, nothing is started;
            // any exception from the launch is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initGlobalData() {
        // The extras are read first so that setUILayout, setText and setImage all see the
        // requested step and flow.
        readExtras();
        mButtonPermission = findViewById(R.id.btn_permission);
        mImageDeviceAdmin = findViewById(R.id.imgv_device_admin);
        mImageFloatDots = findViewById(R.id.imgv_dot_float);
        mImageUsageDots = findViewById(R.id.imgv_dot_usage);
        mLayoutFloatingWindow = findViewById(R.id.ln_floating_window);
        mLayoutUsageAccess = findViewById(R.id.ln_usage_access);
        mLayoutDeviceAdmin = findViewById(R.id.ln_device_admin);
        mTextDescription = findViewById(R.id.textv_decsription);
        mTextFloatWindow = findViewById(R.id.textv_floating_window);
        mTextUsageAccess = findViewById(R.id.textv_usage_access);
        mTextDeviceAdmin = findViewById(R.id.textv_device_admin);
        mImageFloatingWindow = findViewById(R.id.imgv_floating_window);
        mImageUsageAccess = findViewById(R.id.imgv_usage_access);
        // setText runs before setImage here, so the text may lag behind the step setImage picks.
        // onResume always follows onCreate and repeats both in the corrected order.
        setUILayout();
        setText();
        setImage();
        mButtonPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts on the step current at click time, which the latest setImage may
                // have moved forward.
                if (permission == GeneralParams.MANAGE_OVERLAY) {
                    openFloatPermission();
                } else if (permission == GeneralParams.ACCESSIBILITY) {
                    showAccessibilityPermissionDialog();
                } else if (permission == GeneralParams.DEVICE_ADMIN) {
                    openDeviceAdminPermission();
                }
            }
        });
    }

    private void setUILayout() {
        if (fromWhere == 0) {
            mLayoutFloatingWindow.setVisibility(View.VISIBLE);
            mLayoutUsageAccess.setVisibility(View.VISIBLE);
            mLayoutDeviceAdmin.setVisibility(View.VISIBLE);
            mImageFloatDots.setVisibility(View.VISIBLE);
            mImageUsageDots.setVisibility(View.VISIBLE);
        } else if (fromWhere == 1) {
            mLayoutFloatingWindow.setVisibility(View.VISIBLE);
            mLayoutUsageAccess.setVisibility(View.VISIBLE);
            mLayoutDeviceAdmin.setVisibility(View.GONE);
            mImageFloatDots.setVisibility(View.VISIBLE);
            mImageUsageDots.setVisibility(View.GONE);
        }
    }

    private void openDeviceAdminPermission() {
        // Whether the user accepted is checked by isAdminActive in setImage on return.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // Passes the same component name that setImage checks with isAdminActive, so the grant is
        // matched to that receiver.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, RemoteDataAccessActivity.mComponentName);
        startActivity(intent);
    }


    public void setActionDataBar() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.activate_app_lock);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    @SuppressLint("SetTextI18n")
    private void setText() {
        if (permission == GeneralParams.MANAGE_OVERLAY) {
            mButtonPermission.setText(R.string.set_now);
            mTextDescription.setText(R.string.floating_window_text);
            mTextFloatWindow.setTextColor(getResources().getColor(R.color.white));
            mImageFloatingWindow.setImageResource(R.drawable.img_permission1_white);
        } else if (permission == GeneralParams.ACCESSIBILITY) {
            mButtonPermission.setText(R.string.set_now);
            mTextDescription.setText(R.string.usage_access_text);
            mTextUsageAccess.setTextColor(getResources().getColor(R.color.white));
            mImageUsageAccess.setImageResource(R.drawable.img_permission2_white);
        } else if (permission == GeneralParams.DEVICE_ADMIN) {
            mButtonPermission.setText(R.string.activate);
            mTextDescription.setText(R.string.device_admin_text);
            mTextDeviceAdmin.setTextColor(getResources().getColor(R.color.white));
            mImageDeviceAdmin.setImageResource(R.drawable.img_permission3_white);
        }
    }

    /**
     * Each field is set only when its key is present; otherwise it keeps its default of 0.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().hasExtra("permission"))
                permission = getIntent().getExtras().getInt("permission");
            if (getIntent().hasExtra("where"))
                fromWhere = getIntent().getExtras().getInt("where");
        }
    }

    /**
     * OK closes the screen without finishing setup; Cancel only dismisses the dialog, so the user
     * stays on the current step.
     */
    public void alertForBack() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.layout_view_back, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(R.string.setting_not_completed);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onResume() {
        super.onResume();
        GlobleMethodInfo.setLanguage(this);
        // Returning from any settings screen lands here, so this is where a newly made grant is
        // detected and may finish the activity.
        setUILayout();
        setImage();
        setText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation, like back, goes through the confirmation in alertForBack rather than
        // leaving directly.
        if (item.getItemId() == android.R.id.home) {
            alertForBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back can only leave through the OK button in that
        // dialog.
        alertForBack();
    }
}
