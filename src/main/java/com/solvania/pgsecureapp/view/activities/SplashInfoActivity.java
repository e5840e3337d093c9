/*
 * Runs the splash screen that binds billing, records advertising and attribution IDs, and then
 * picks the first real screen. onCreate binds the billing service, whose connection callback
 * updates the stored subscription flag, and requests the Google ad ID through Adjust. An incoming
 * data URI is handled as Adjust attribution; otherwise chkDeeplinkAndNext either polls for a
 * deeplink on the first open or continues at once. Both paths lead to chkAdjustAndGpsAdid and then
 * doCheckDeepLinkFlow, which opens the premium screen, SecureDataActivity or HomeDataActivity and
 * finishes the splash. timeData, isEnableOrganic and scheduleService are shared between the UI
 * thread and the polling thread.
 */
package com.solvania.pgsecureapp.view.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.vending.billing.IInAppBillingService;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.ApplicationSignHelper;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SplashInfoActivity extends AppCompatActivity {

    // instance of the splash activity
    public static SplashInfoActivity mSplashActivity = null;
    // log tag of the splash activity
    public static final String TAG = "SplashActivity";
    // number of deeplink polling ticks done
    int timeData = 0;
    //check orgnatic
    public boolean isEnableOrganic = true;
    // scheduler polling for the deeplink
    ScheduledExecutorService scheduleService;
    // language initialised or not
    String language = "";
    /**
     * Set when the billing connection is established and cleared on disconnect; onDestroy unbinds
     * only while it is non-null.
     */
    IInAppBillingService inAppBillingService;
    /**
     * remote service handler for get the inapp purchasing
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            inAppBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Subscription purchases are queried once on connect. A non-empty list marks the user
            // subscribed and active, but only if not already subscribed. A null or empty list
            // clears the flag, and any exception leaves the stored flag as it was.
            inAppBillingService = IInAppBillingService.Stub.asInterface(service);
            Bundle bundle = null;
            ArrayList<String> itemList = null;
            try {
                bundle = inAppBillingService.getPurchases(3, getPackageName(),
                        "subs", null);
                itemList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (itemList != null && itemList.size() > 0) {
                    if (!GlobleMethodInfo.isGoogleWalletSubscribed(SplashInfoActivity.this)) {
                        GlobleMethodInfo.setGoogleWalletSubscibe(SplashInfoActivity.this, true);
                        GlobleMethodInfo.isActiveUser = true;
                    }
                } else {
                    GlobleMethodInfo.setGoogleWalletSubscibe(SplashInfoActivity.this, false);
                }
            } catch (Exception e) {
            }
        }

    };

    /**
     * get the methods instance
     *
     * @return SplashInfoActivity
     */
    public static SplashInfoActivity getInstance() {
        return mSplashActivity;
    }

    private void openHomeActivity() {
        try {
            // Failures while starting Home are swallowed, leaving the splash open.
            Intent intentIntro = new Intent(SplashInfoActivity.this, HomeDataActivity.class);
            startActivity(intentIntro);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * On create method of my own where i intialised class
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setLanguage is called only on API 17 and up, since SignUPwdActivity declares that
            // requirement for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                GlobleMethodInfo.setLanguage(SplashInfoActivity.this);
            }
            setContentView(R.layout.activity_splash_info);
            mSplashActivity = SplashInfoActivity.this;
            try {
                ApplicationSignHelper applicationSignHelper = new ApplicationSignHelper(SplashInfoActivity.this);
                // Logs the first app signature hash; if the helper throws or returns an empty
                // list, the error is swallowed and startup continues.
                Log.e(TAG, "Hash: " + applicationSignHelper.getAppSignatures(SplashInfoActivity.this).get(0));
            } catch (Exception e) {
            }
            GlobleMethodInfo.shineRisesApp(mSplashActivity);
            language = GlobleMethodInfo.getLanguage(SplashInfoActivity.this);
            // Resets the shared pattern-lock flag on HomeDataActivity at each splash start.
            HomeDataActivity.isPatternLock = false;
            // Binding is asynchronous; the subscription check finishes in serviceConnection
            // whenever the connection arrives, independent of the routing below.
            chkInAppBillingService();
            // this is the code for get the GPS ADID
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    // Stores the Google ad ID only if none is saved yet; this callback may arrive
                    // after routing has already started.
                    if (GlobleMethodInfo.getAdverID(SplashInfoActivity.this).equals("")) {
                        GlobleMethodInfo.setAdvertiID(SplashInfoActivity.this, googleAdId);
                    }
                }
            });
            /**
             *  get the adjust tracker data
             */
            try {
                // A data URI on the launching intent is treated as Adjust attribution: processing
                // it marks the launch non-organic and skips the deeplink wait. A failure falls
                // back to chkDeeplinkAndNext.
                Uri uriAdjust = getIntent().getData();
                if (uriAdjust != null) {
                    try {
                        GlobleMethodInfo.processAdjustParms(this, uriAdjust);
                        isEnableOrganic = false;
                        chkAdjustAndGpsAdid();
                    } catch (Exception e) {
                        chkDeeplinkAndNext();
                    }
                } else {
                    chkDeeplinkAndNext();
                }
            } catch (Exception e) {
                chkDeeplinkAndNext();
            }
        } catch (Exception e) {

        }
        // Runs after all of the above, so when the task was only brought to front, the splash
        // finishes even though routing may already have begun.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    private void doCheckDeepLinkFlow() {
        // Three routes. A deeplinked user with in-app purchase enabled who is not premium goes to
        // the premium screen with from=1. Any other deeplinked user goes to SecureDataActivity,
        // and everyone else goes Home through sendToTheApp.
        if (GlobleMethodInfo.isUserDeeplink(SplashInfoActivity.this)
                && GlobleMethodInfo.getingInAppPurchase(SplashInfoActivity.this)
                && !GlobleMethodInfo.isUsersPremium(SplashInfoActivity.this)) {
            Intent intent = new Intent(SplashInfoActivity.this, PremiumFeatureInfoActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
            finish();
        }else if (GlobleMethodInfo.isUserDeeplink(SplashInfoActivity.this)) {
            startActivity(new Intent(SplashInfoActivity.this,SecureDataActivity.class));
            finish();
        } else {
            sendToTheApp();
        }
    }

    private void sendToTheApp() {
        // The database is opened before Home starts; any failure while reading the package
        // signatures is caught, so openHomeActivity still runs.
        DatabseFunc.openDatabase(this);

        PackageInfo info;
        try {
            info = SplashInfoActivity.this.getPackageManager().getPackageInfo(GlobleMethodInfo.getPackageName(this), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {
        }
        openHomeActivity();
    }

    /**
     * this is the method to check Deeplink and go to the next
     */
    public void chkDeeplinkAndNext() {
        // Only the first open waits for a deeplink, polling every 500 ms; the first run is
        // immediate, so the 24th tick lands at 23 × 500 = 11500 ms. After that, secondOpen is set
        // and routing continues. The runnable, and therefore the routing, runs on a pool thread,
        // not the UI thread.
        if (!GlobleMethodInfo.isSecondOpen(SplashInfoActivity.this)) {
            scheduleService = Executors.newScheduledThreadPool(5);
            scheduleService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    timeData++;
                    if (GlobleMethodInfo.isUserDeeplink(SplashInfoActivity.this)) {
                        try {
                            // Shutdown stops further ticks, so the poll triggers routing only
                            // once.
                            scheduleService.shutdown();
                        } catch (Exception e) {
                        }
                        isEnableOrganic = false;
                        chkAdjustAndGpsAdid();
                    } else if (timeData >= 24) {
                        try {
                            scheduleService.shutdown();
                        } catch (Exception e) {
                        }
                        if (!GlobleMethodInfo.isSecondOpen(SplashInfoActivity.this)) {
                            GlobleMethodInfo.setSecondOpen(SplashInfoActivity.this, true);
                        }
                        chkAdjustAndGpsAdid();
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        } else {
            // Later opens skip the wait and route at once, still clearing the organic flag if a
            // deeplink is already recorded.
            if (GlobleMethodInfo.isUserDeeplink(SplashInfoActivity.this)) {
                isEnableOrganic = false;
            }
            chkAdjustAndGpsAdid();
        }
    }

    /**
     * Method which check and get the adjust and googleAdid
     */
    private void chkAdjustAndGpsAdid() {
        try {
            // The Adjust device ID is saved only once; a failure leaves the stored value as it
            // was.
            if (GlobleMethodInfo.getAdjustId(SplashInfoActivity.this).equals("")) {
                GlobleMethodInfo.setAdjustId(SplashInfoActivity.this, Adjust.getAdid());
            }
        } catch (Exception e) {
        }
        // With an ad ID already stored, routing proceeds directly; otherwise an async request is
        // made and routing proceeds without waiting for its callback.
        if (GlobleMethodInfo.getAdverID(SplashInfoActivity.this) != null && !GlobleMethodInfo.getAdverID(SplashInfoActivity.this).equals("")) {
            doCheckDeepLinkFlow();
        } else {
            Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    if (GlobleMethodInfo.getAdverID(SplashInfoActivity.this).equals("")) {
                        GlobleMethodInfo.setAdvertiID(SplashInfoActivity.this, googleAdId);
                    }
                }
            });
            doCheckDeepLinkFlow();
        }
    }

    public void chkInAppBillingService() {
        // Binds the Play Store billing service by explicit package; BIND_AUTO_CREATE starts it if
        // needed, and results arrive in serviceConnection.
        Intent intentInApp = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        intentInApp.setPackage("com.android.vending");
        bindService(intentInApp, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onDestroy() {
        try {
            // Unbinds only after a successful connection. scheduleService stays null on later
            // opens, so its shutdown throws there and is caught.
            if (inAppBillingService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
        }
        try {
            scheduleService.shutdown();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
