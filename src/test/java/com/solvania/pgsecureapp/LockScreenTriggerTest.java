/*
 * Checks that the accessibility service declared in the manifest turns a window-state event for a
 * locked package into exactly one lock screen of the saved type. The service is started in a fresh
 * process. The test saves a lock for one package, recreates the process, then builds and connects
 * the service. It then switches the stored Type between 0, 1 and 2 while lockScreenOpenedFor fires
 * events and reads what the application started.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;

import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.MsgHandler;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.servicedata.WindowDetectionService;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataActivity;
import com.solvania.pgsecureapp.view.activities.NewPwdActivity;
import com.solvania.pgsecureapp.view.activities.PatternDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A locked app coming to the front opens the lock screen of the saved lock type. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTriggerTest {

    @Test
    public void lockedAppWindowOpensLockScreenOfSavedType() {
        Context context = TestDevice.context();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0);
        // The service must be declared under the accessibility interface and guarded by
        // BIND_ACCESSIBILITY_SERVICE, so that only the system can bind it.
        assertEquals(WindowDetectionService.class.getName(), services.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, services.get(0).serviceInfo.permission);

        // Maps was locked from the app's screens; later the system starts the process for the service alone
        TestDevice.newProcess();
        DatabseFunc.openDatabase(context);
        DatabseFunc.saveDefaultDataLock("Maps", "com.example.maps", 1);
        // The lock is saved before this second newProcess, so the service has to find it in
        // storage rather than in memory left from the save.
        TestDevice.newProcess();
        MsgHandler.isAndroidLost = false;
        WindowDetectionService service = Robolectric.buildService(WindowDetectionService.class).create().get();
        // onServiceConnected is protected in AccessibilityService, so it is called by reflection,
        // as the system does after binding.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");

        // Type 0 opens the password keypad, 1 the pattern screen and 2 the fingerprint lock. A
        // package with no saved lock opens nothing under any type.
        PInfoData.setIntegerPref("Type", context, 0);
        assertEquals(NewPwdActivity.class.getName(), lockScreenOpenedFor(service, "com.example.maps"));
        assertNull(lockScreenOpenedFor(service, "com.example.notes"));
        PInfoData.setIntegerPref("Type", context, 1);
        assertEquals(PatternDataActivity.class.getName(), lockScreenOpenedFor(service, "com.example.maps"));
        assertNull(lockScreenOpenedFor(service, "com.example.notes"));
        PInfoData.setIntegerPref("Type", context, 2);
        assertEquals(FingerPrintDataActivity.class.getName(), lockScreenOpenedFor(service, "com.example.maps"));
    }

    /** The window-state event of an app coming to the front; returns the one screen opened for it. */
    private static String lockScreenOpenedFor(WindowDetectionService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".MainActivity");
        service.onAccessibilityEvent(event);
        // Lets posted work run before the started intents are read.
        TestDevice.settle();
        Application app = (Application) TestDevice.context();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Reads the first started intent, then asserts nothing else was queued, so a double launch
        // fails the test.
        assertNull("one lock screen", shadowOf(app).getNextStartedActivity());
        if (opened == null) {
            return null;
        }
        // The lock screen receives the package it guards under protectedpackagename.
        assertEquals(packageName, opened.getStringExtra("protectedpackagename"));
        return opened.getComponent().getClassName();
    }
}
