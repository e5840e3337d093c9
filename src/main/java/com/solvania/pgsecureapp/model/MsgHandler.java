package com.solvania.pgsecureapp.model;

import android.content.Context;

/**
 * Device controls applied for profiles, and the lost-phone commands.
 */
public class MsgHandler {
    public static boolean isAndroidLost = false;
    public static final String ANDROID_LOST_APP_LIST = "ANDROID_LOST_APP_LIST";
    public static final String ANDROID_LOST_CONATCT_BACKUP = "ANDROID_LOST_CONATCT_BACKUP";

    public static void blueToothEnable(boolean enable) {
    }

    public static void setWifi(Context context, boolean enable) {
    }

    public static void phneMode(Context context, String mode) {
    }

    public static void setMobileDataEnabled(Context context, boolean enable) {
    }
}
