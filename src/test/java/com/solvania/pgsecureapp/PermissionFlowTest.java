/*
 * Walks the lock-permission flow on a platform level forced to 28. A lock tap on the home list
 * with neither permission granted leaves the row unchecked and opens the permission screen at step
 * 1. That screen is then driven through the overlay page, the accessibility dialog and the back
 * confirmation. Its activity controller is cycled to stand for each return from Settings. Once
 * both permissions are in place, the same tap finally stores the lock.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Locking without the overlay or accessibility permission leads through the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /**
     * Read when the test instance is built, before the test body overwrites the level, so it holds
     * the runner's own value.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        // SDK_INT is a static field shared by every test in the JVM; without this write-back the
        // forced 28 would leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void lockingAsksForMissingPermissionsStepByStep() {
        TestDevice.newProcess();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        TestDevice.installApp("com.example.maps", "Maps");
        AppLockTest.setPinLock();
        // Neither permission is granted at first, so the lock tap below cannot take effect yet.
        AppLockTest.grantPermissions(false, false);
        Activity home = AppLockTest.startHome();
        AppLockTest.rowBox(home, "Maps").performClick();
        // The lock is refused until the permissions exist, so the box stays unchecked and nothing
        // is stored.
        assertFalse(AppLockTest.rowBox(home, "Maps").isChecked());
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(AppTakePermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The default 0 means a missing extra fails this check instead of passing it; 1 is the
        // overlay step.
        assertEquals(1, ask.getIntExtra("permission", 0));

        // The screen is started through a controller so its lifecycle can be stepped by hand when
        // the user comes back from Settings.
        ActivityController<? extends Activity> controller = TestDevice.start(ask);
        Activity screen = controller.get();
        TextView description = screen.findViewById(R.id.textv_decsription);
        assertEquals(screen.getString(R.string.floating_window_text), description.getText().toString());
        screen.findViewById(R.id.btn_permission).performClick();
        Intent overlaySettings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        assertEquals("package:" + screen.getPackageName(), overlaySettings.getDataString());

        // the user allows drawing over other apps and comes back
        ShadowSettings.setCanDrawOverlays(true);
        // This lifecycle walk stands for returning from Settings; the screen re-checks permissions
        // on resume and moves its text on to the usage-access step.
        controller.pause().stop().restart().start().resume();
        assertEquals(screen.getString(R.string.usage_access_text), description.getText().toString());
        screen.findViewById(R.id.btn_permission).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        // back asks before leaving
        screen.onBackPressed();
        // Back does not close the screen at once but shows a confirmation titled
        // setting_not_completed.
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = leave.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(screen.getString(R.string.setting_not_completed), title.getText().toString());
        // The negative button keeps the user on the permission screen.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.settle();
        assertFalse(screen.isFinishing());

        // locking on the list now asks for the accessibility step
        AppLockTest.rowBox(home, "Maps").performClick();
        // The overlay is granted now, so the list asks only for step 2.
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("permission", 0));

        // the user turns the service on and comes back: the permission screen is done, and locking works
        AppLockTest.grantPermissions(true, true);
        // Coming back with both permissions granted leaves the screen nothing to ask, so it
        // finishes itself.
        controller.pause().stop().restart().start().resume();
        assertTrue(screen.isFinishing());
        AppLockTest.rowBox(home, "Maps").performClick();
        assertEquals(List.of("com.example.maps"), AppListTest.stored("DefaultAppLockerMaster"));
    }
}
