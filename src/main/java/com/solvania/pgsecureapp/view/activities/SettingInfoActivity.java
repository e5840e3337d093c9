package com.solvania.pgsecureapp.view.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen.
 */
public class SettingInfoActivity extends AppCompatActivity {
    private static SettingInfoActivity instance;

    public static SettingInfoActivity getInstance() {
        return instance;
    }
}
