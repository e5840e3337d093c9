/*
 * Accessibility service that watches window-state changes to learn which app came to the front. It
 * asks LockDataReceiver to show a lock screen by broadcasting RESTRICTED_APP_STARTED when that app
 * is in the default protected list or protected in the active profile. Keyboard windows and this
 * app's own package are ignored. Repeat locking is governed by the last loaded package, the
 * "LastPackage" and "LastTime" preferences with a 3-second window, and the secure-done flag that
 * LockDataReceiver clears. On Android O and later, onServiceConnected registers LockDataReceiver
 * at runtime and onDestroy unregisters it.
 */
package com.solvania.pgsecureapp.servicedata;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.receiversdata.LockDataReceiver;

import java.util.concurrent.TimeUnit;

public class WindowDetectionService extends AccessibilityService {

    /**
     * Set only on Android O and later in onServiceConnected, so on older versions it stays null
     * and onDestroy has nothing to unregister.
     */
    public static LockDataReceiver lockReceiver;
    private static SmsRetrieverClient smsRetrieverClient;


	@Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            if ((event.getPackageName() != null) && (event.getClassName() != null)) {
                String runningpackagename = event.getPackageName().toString();

                // Without this check a keyboard popping up would be recorded as the last loaded
                // package, and returning to the app would then look like a new switch.
                InputMethodManager imm = (InputMethodManager) WindowDetectionService.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                // ignore keyboard windows
                boolean isInputMethod = false;
                if (imm != null) {
                    if (imm.getInputMethodList().size() > 0) {
                        for (int i = 0; i < imm.getInputMethodList().size(); i++) {
                            if (runningpackagename.equals(imm.getInputMethodList().get(i).getPackageName())) {
                                isInputMethod = true;
                                break;
                            }
                        }
                    }
                }
                if (isInputMethod) {
                    return;
                }

               ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
               am.getRunningTasks(Integer.MAX_VALUE);
               handleOpenedPackage(runningpackagename);
            }
        }
    }

    private void handleOpenedPackage(String runningpackagename) {
        // This app's own windows, including its lock screens, never trigger another lock.
        if (runningpackagename.equals("com.solvania.pgsecureapp")) {

            return;
        }

        // This branch is a switch to a different app than the last recorded one. The else branch
        // covers the same package again, or no recorded package, and locks only while secure-done
        // is false.
        if ((GlobleMethodInfo.getLastLoadPackage(WindowDetectionService.this) != null) && !(GlobleMethodInfo.getLastLoadPackage(WindowDetectionService.this).equals(runningpackagename))) {
            // add new pckgee name

            GlobleMethodInfo.saveLastLoadPackage(WindowDetectionService.this, runningpackagename);

            long currentSeconds = System.currentTimeMillis();
            // Both values are epoch seconds; with lastOpenedTime 1000, a lock is re-sent at 1004
            // but not at 1003.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentSeconds);
            String strLastTime = "LastTime";
            Long lastOpenedTime = PInfoData.getLongPref(strLastTime, this);

            String lastPackage = PInfoData.getStrPrefs("LastPackage", this);

            smsRetrieverClient = SmsRetriever.getClient(getApplicationContext());

            Task<Void> task = smsRetrieverClient.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

            // If the "LastPackage" preference is null, a switch in this branch sends nothing.
            if (lastPackage != null)
            {
                // The default protected list is checked before the active profile, and a match
                // there sends profile id 0.
                if (DatabseFunc.isDefaultApplicationSecure(runningpackagename)) // is default apps
                {
                    if (!lastPackage.equals(runningpackagename))
                    {
                        sendBroadcastReceiver(runningpackagename, 0);
                        return;
                    } else {
                        if (seconds > (lastOpenedTime + 3)) {
                            sendBroadcastReceiver(runningpackagename, 0);
                            return;
                        }

                    }

                } else {
                    // for profiles

                    ProfileDetailsData profileData = DatabseFunc.getActiveProfile();

                    if (profileData != null) {

                        int profileid = profileData.getId();

                        AppliDetailsData applicationDetails = DatabseFunc.isApplicationProtectedForProfile(profileid, runningpackagename);

                        if (applicationDetails != null) {
                            if (!lastPackage.equals(runningpackagename))
                            {
                                // On the first switch the real profile id is passed, while the
                                // re-lock after the 3-second window below passes 0.
                                sendBroadcastReceiver(applicationDetails.getPackageName(), profileid);
                                return;
                            } else {
                                if (seconds > (lastOpenedTime + 3)) {
                                    sendBroadcastReceiver(applicationDetails.getPackageName(), 0);
                                    return;
                                }

                            }

                        }

                    }
                }
            }

        } else {
            // The package is recorded even when no lock follows, so the next event for it is
            // compared against it.
            GlobleMethodInfo.saveLastLoadPackage(WindowDetectionService.this, runningpackagename);
            // LockDataReceiver.openPasswordActivity clears this flag just before showing a lock
            // screen.
            if (!GlobleMethodInfo.isSecureDone(WindowDetectionService.this)) {
                if (DatabseFunc.isDefaultApplicationSecure(runningpackagename)) // is default apps
                {

                    sendBroadcastReceiver(runningpackagename, 0);
                    return;
                } else {
                    //for profiles secure
                    ProfileDetailsData profileData = DatabseFunc.getActiveProfile();

                    if (profileData != null) {

                        int profileid = profileData.getId();

                        AppliDetailsData applicationDetails = DatabseFunc.isApplicationProtectedForProfile(profileid, runningpackagename);

                        if (applicationDetails != null) {
                            sendBroadcastReceiver(applicationDetails.getPackageName(), profileid);
                            return;
                        }
                    }
                }

            }
        }

    }


	/**
	 * setPackage limits delivery to this app; the action matches the filter below and the check in
	 * LockDataReceiver.
	 */
	private void sendBroadcastReceiver(String packageName, int profileid) {
        Intent intent = new Intent();
        intent.setAction("com.solvania.pgsecureapp.receiversdata.RESTRICTED_APP_STARTED");
        intent.setPackage(getPackageName());
        intent.putExtra("protectedpackagename", packageName);
        intent.putExtra("profileId", profileid);
        sendBroadcast(intent);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // the system may start the process for this service alone, with the database not yet opened
        DatabseFunc.openDatabase(this);
        // This runtime configuration narrows delivered events to window-state changes, matching
        // the check in onAccessibilityEvent.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        // From Android O, implicit broadcasts to manifest-declared receivers are restricted, so
        // the receiver is registered here. The filter action equals the literal used elsewhere
        // only when the package name is com.solvania.pgsecureapp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lockReceiver = new LockDataReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(getPackageName() + ".receiversdata.RESTRICTED_APP_STARTED");
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Tiramisu the receiver is registered as not exported, so only this app and
                // the system can deliver to it.
                registerReceiver(lockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(lockReceiver, filter);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // the receiver registered in onServiceConnected goes with the service
        if (lockReceiver != null) {
            unregisterReceiver(lockReceiver);
            // Clearing the static field keeps a later destroy from unregistering the same receiver
            // twice.
            lockReceiver = null;
        }
        super.onDestroy();
    }
}
