package com.solvania.pgsecureapp.model;

import android.content.Context;

/**
 * Lost-phone backups of the app list and the contacts.
 */
public class LostDeviceFeatureInfo {

    public static void backUpApplist(Context context) {
    }

    public static void readContactData(Context context) {
    }
}
