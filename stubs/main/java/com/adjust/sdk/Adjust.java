/*
 * Stand-in for the Adjust attribution SDK (ad attribution is not rebuilt here).
 * The device has no attribution id and no advertising id: getAdid() gives null and
 * getGoogleAdId() answers null. Tracked events are logged only.
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {

    public static String getAdid() {
        return null;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(null);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.getEventToken() + " " + event.getCallbackParameters());
    }
}
