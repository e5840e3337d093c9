package com.solvania.pgsecureapp.view.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.receiversdata.DABroadCastReceiver;

/**
 * Remote access screen: one switch. Turning it on signs in a signed-out user, then takes the user
 * through the permission steps until device admin is active, and then stores "RemoteAccess" as
 * REMOTE_ACT; turning it off stores REMOTE_DISS.
 */
public class RemoteDataAccessActivity extends AppCompatActivity {
    public static DevicePolicyManager mDevicePolicyManager;
    public static ComponentName mComponentName;
    private static RemoteDataAccessActivity instance;
    private SwitchCompat mSwitchRemoteAccess;
    private boolean isTurningOn;

    public static RemoteDataAccessActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_remote_data_access);
        setTitle(R.string.remote_access);
        instance = this;
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, DABroadCastReceiver.class);
        mSwitchRemoteAccess = findViewById(R.id.switch_remote_access);
        mSwitchRemoteAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitchRemoteAccess.isChecked()) {
                    isTurningOn = true;
                    if (GlobleMethodInfo.getPhoneNo(RemoteDataAccessActivity.this).isEmpty()
                            || GlobleMethodInfo.isUserSignedOut(RemoteDataAccessActivity.this)) {
                        Intent intent = new Intent(RemoteDataAccessActivity.this, UserLoginSignUpActivity.class);
                        intent.putExtra("from", GeneralParams.REMOTE_ACCESS);
                        intent.putExtra("tab_type", "0");
                        intent.putExtra("isAlreadyUser", true);
                        startActivity(intent);
                    } else {
                        isVerificationSuccess(true);
                    }
                } else {
                    isTurningOn = false;
                    PInfoData.setStringPrefs(PInfoData.KEY_REMOTE_ACCESS, RemoteDataAccessActivity.this, GeneralParams.REMOTE_DISS);
                }
            }
        });
    }

    /**
     * Continues turning remote access on once the user is signed in: asks for device admin
     * until it is active.
     */
    public void isVerificationSuccess(boolean isSuccess) {
        if (!isSuccess) {
            return;
        }
        if (mDevicePolicyManager.isAdminActive(mComponentName)) {
            isTurningOn = false;
            PInfoData.setStringPrefs(PInfoData.KEY_REMOTE_ACCESS, this, GeneralParams.REMOTE_ACT);
            showState();
        } else {
            Intent intent = new Intent(this, AppTakePermissionActivity.class);
            intent.putExtra("permission", GeneralParams.MANAGE_OVERLAY);
            intent.putExtra("where", GeneralParams.REMOTE_ACCESS);
            startActivity(intent);
        }
    }

    private void showState() {
        mSwitchRemoteAccess.setChecked(GeneralParams.REMOTE_ACT.equals(
                PInfoData.getStrPrefs(PInfoData.KEY_REMOTE_ACCESS, this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the sign-in or the permission steps: on only if device admin was granted
        if (isTurningOn && mDevicePolicyManager.isAdminActive(mComponentName)) {
            PInfoData.setStringPrefs(PInfoData.KEY_REMOTE_ACCESS, this, GeneralParams.REMOTE_ACT);
        }
        isTurningOn = false;
        showState();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
