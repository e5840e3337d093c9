/*
 * Handles three independent broadcast cases in one onReceive. Boot completion starts
 * SensorInfoService. The app's RESTRICTED_APP_STARTED action, sent by WindowDetectionService,
 * opens the lock screen that matches the saved unlock type. Any intent carrying Wi-Fi network info
 * stores the current SSID in GeneralParams.LastSSID for premium, active users. The checks are
 * separate ifs, so one intent can go through more than one of them.
 */
package com.solvania.pgsecureapp.receiversdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.MsgHandler;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.servicedata.SensorInfoService;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataActivity;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.NewPwdActivity;
import com.solvania.pgsecureapp.view.activities.PatternDataActivity;
import com.solvania.pgsecureapp.view.activities.SplashInfoActivity;

public class LockDataReceiver extends BroadcastReceiver {

    private static final String tag = "AppLockReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startSensorService(context);
        }

        // This literal must match the action sent by WindowDetectionService.sendBroadcastReceiver
        // and registered in its filter.
        if ("com.solvania.pgsecureapp.receiversdata.RESTRICTED_APP_STARTED".equals(intent.getAction())) {
            String protectedpackagename = null;
            if (intent.hasExtra("protectedpackagename")) {
                protectedpackagename = intent.getStringExtra("protectedpackagename");
            }

            try {
                // While MsgHandler.isAndroidLost is true no lock screen is opened; if reading it
                // throws, the lock screen is opened anyway.
                if (!MsgHandler.isAndroidLost) {
                    openPasswordActivity(context, protectedpackagename);
                }

            } catch (Exception e) {
                LogCatData.e(tag, "Exception");

                openPasswordActivity(context, protectedpackagename);
            }

        }

        // Only network-state broadcasts carry this extra; for the other actions it is null and the
        // SSID step is skipped.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {

            if (GlobleMethodInfo.isUsersPremium(context)) {
                if (GlobleMethodInfo.isActiveUser) {

                    // The connected and merely available branches run the same SSID read, so
                    // LastSSID is refreshed in both.
                    if (networkInfo.isConnected()) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        String mSSID = wifiInfo.getSSID();
                        try {
                            if (mSSID != null && mSSID.length() > 0 && !mSSID.equals("")) {
                                // getSSID reports the name wrapped in double quotes, so the first
                                // and last characters are cut: a quoted HomeNet becomes HomeNet.
                                // An empty string stays empty and null becomes "".
                                mSSID = mSSID.substring(1, mSSID.length() - 1);
                            } else if (mSSID == null) {
                                mSSID = "";
                            }
                        } catch (Exception e) {

                        }
                        GeneralParams.LastSSID = mSSID;
                    } else if (networkInfo.isAvailable()) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        String mSSID = wifiInfo.getSSID();
                        try {
                            if (mSSID != null && mSSID.length() > 0 && !mSSID.equals("")) {
                                mSSID = mSSID.substring(1, mSSID.length() - 1);
                            } else if (mSSID == null) {
                                mSSID = "";
                            }
                        } catch (Exception e) {

                        }
                        GeneralParams.LastSSID = mSSID;
                    }

                }
            }
        }
    }

    /**
     * If the protected package is not this app, the splash and home activities are finished first.
     * A null packageName throws in equals, and the catch skips only that step. The "Type"
     * preference then picks the screen: 1 opens the pattern screen, 0 the password screen, any
     * other value the fingerprint screen.
     */
    private void openPasswordActivity(Context mContext, String packageName) {

        try {

            if (!packageName.equals(GlobleMethodInfo.getPackageName(mContext))) {

                SplashInfoActivity mSplashActivity = SplashInfoActivity.getInstance();
                if (mSplashActivity != null) {
                    mSplashActivity.finish();
                }

                HomeDataActivity mMainActivity = HomeDataActivity.getInstance();
                if (mMainActivity != null) {
                    mMainActivity.finish();
                }


            }

        } catch (Exception e) {

        }

        int mType = PInfoData.getIntegerPref("Type", mContext);

        try {

            // The secure-done flag is cleared before the lock screen starts;
            // WindowDetectionService reads it to decide whether a repeat event for the same
            // package still needs locking.
            GlobleMethodInfo.saveSecureDone(mContext, false);

            if (mType == 1) {

                Intent mIntent = new Intent(mContext, PatternDataActivity.class);
                mIntent.putExtra("protectedpackagename", packageName);
                // NEW_TASK is required to start an activity from a receiver context;
                // exclude-from-recents keeps the lock screen out of the recents list, and
                // reorder-to-front reuses an instance that is already open.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                mContext.startActivity(mIntent);

            } else if (mType == 0) {
                Intent mIntent = new Intent(mContext, NewPwdActivity.class);
                mIntent.putExtra("protectedpackagename", packageName);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                mContext.startActivity(mIntent);

            } else {
                Intent mIntent = new Intent(mContext, FingerPrintDataActivity.class);
                mIntent.putExtra("protectedpackagename", packageName);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                mContext.startActivity(mIntent);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Starts the shake service without calling SensorInfoService.start, so its static mcontext is
     * not set by this path.
     */
    private void startSensorService(Context mContext) {
        Intent mIntent = new Intent(mContext, SensorInfoService.class);
        mContext.startService(mIntent);
    }

}
