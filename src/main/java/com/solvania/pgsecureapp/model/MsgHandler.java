package com.solvania.pgsecureapp.model;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Device controls applied for profiles, and the lost-phone commands: the receiver of the SMS
 * Retriever's messages, which runs a backup named in a message while remote access is on.
 */
public class MsgHandler extends BroadcastReceiver {
    private static final String tag = "MsgHandler";
    public static boolean isAndroidLost = false;
    public static final String ANDROID_LOST_APP_LIST = "ANDROID_LOST_APP_LIST";
    public static final String ANDROID_LOST_CONATCT_BACKUP = "ANDROID_LOST_CONATCT_BACKUP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message != null
                && GeneralParams.REMOTE_ACT.equals(PInfoData.getStrPrefs(PInfoData.KEY_REMOTE_ACCESS, context))
                && (message.contains(ANDROID_LOST_APP_LIST) || message.contains(ANDROID_LOST_CONATCT_BACKUP))) {
            new AsyncTaskLostDeviceData(context).execute(message);
        }
    }

    /**
     * Turns the Bluetooth adapter on or off. A phone without Bluetooth is left as it is.
     */
    public static void blueToothEnable(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (enable) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.disable();
        }
    }

    public static void setWifi(Context context, boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enable);
    }

    /**
     * Sets the ringer: "Silent", "Vibrate", anything else rings normally.
     */
    public static void phoneMode(Context context, String mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if ("Silent".equals(mode)) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if ("Vibrate".equals(mode)) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Switches mobile data. The platform grants this only with MODIFY_PHONE_STATE (system apps);
     * elsewhere the switch is refused and mobile data stays as it is.
     */
    public static void setMobileDataEnabled(Context context, boolean enable) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManager.setDataEnabled(enable);
        } catch (SecurityException e) {
            LogCatData.e(tag, "mobile data not switched: " + e.getMessage());
        }
    }
}
