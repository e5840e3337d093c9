package com.solvania.pgsecureapp.model;

import android.util.Log;

/**
 * Log wrapper of the app.
 */
public class LogCatData {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
