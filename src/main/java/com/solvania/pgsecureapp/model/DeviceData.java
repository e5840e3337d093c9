/*
 * Applies a saved profile's device settings (Bluetooth, Wi-Fi, ringer mode and mobile data) by
 * calling MsgHandler helpers in that order. Nothing happens unless the profile is non-null and the
 * user is premium. Any exception is swallowed and skips every step after the failing one.
 */
package com.solvania.pgsecureapp.model;

import android.content.Context;
import android.os.Build;

public class DeviceData {
    /***
     * setControls to set the profile's controls- bluetooth/wifi/mobile data on/off, phone silent/vibrate
     * @param context
     * @param pfData
     */
    public static void setControls(Context context, ProfileDetailsData pfData) {
        try {
            if (pfData != null) {
                if (GlobleMethodInfo.isUsersPremium(context)) {
                    // A flag of exactly 1 enables; any other value, such as 0 or 2, disables.
                    if (pfData.getIsBluetoothEnable() == 1) {
                        MsgHandler.blueToothEnable(true);
                    } else {
                        MsgHandler.blueToothEnable(false);
                    }

                    // Wi-Fi is toggled only below Android 9 (API 28); on newer versions the
                    // profile's Wi-Fi flag is ignored.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        if (pfData.getIsWifiEnable() == 1) {
                            MsgHandler.setWifi(context, true);
                        } else {
                            MsgHandler.setWifi(context, false);
                        }
                    }

                    // Only the exact strings "Silent" and "Vibrate" are matched; any other value,
                    // including a different case, sets Normal. A null mode throws, which aborts
                    // the mobile-data step below.
                    if (pfData.getPhoneMode().equals("Silent")) {
                        MsgHandler.phoneMode(context, "Silent");
                    } else if (pfData.getPhoneMode().equals("Vibrate")) {
                        MsgHandler.phoneMode(context, "Vibrate");
                    } else {
                        MsgHandler.phoneMode(context, "Normal");
                    }
                    if (pfData.getIsMobileDataEnable() == 1) {
                        MsgHandler.setMobileDataEnabled(context, true);
                    } else {
                        MsgHandler.setMobileDataEnabled(context, false);
                    }

                }
            }
        } catch (Exception e) {
        }
    }
}
