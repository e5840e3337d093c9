package com.solvania.pgsecureapp.view.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Remote access screen.
 */
public class RemoteDataAccessActivity extends AppCompatActivity {
    public static DevicePolicyManager mDevicePolicyManager;
    public static ComponentName mComponentName;
    private static RemoteDataAccessActivity instance;

    public static RemoteDataAccessActivity getInstance() {
        return instance;
    }

    public void isVerificnSuccess(boolean isSuccess) {
    }
}
