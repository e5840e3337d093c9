/*
 * Tests locking and unlocking apps from the home list through a row check box, the header check
 * box and the toolbar's lock-all item, including the cases where locking is refused. Each result
 * is checked in DefaultAppLockerMaster through AppListTest.stored. Before each test a new process
 * starts, SDK_INT is forced to 28 and two apps are installed, and after each test SDK_INT and
 * MANUFACTURER get back the values captured when the test object was built. The helpers setPinLock
 * and grantPermissions must run before startHome, and confirm checks and answers the latest dialog
 * and then settles.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.SignUPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Locking and unlocking apps from the home screen's list (an Android 9 phone unless told). */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private final int sdk = Build.VERSION.SDK_INT;
    private final String manufacturer = Build.MANUFACTURER;

    @Before
    public void androidNine() {
        TestDevice.newProcess();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        TestDevice.installApp("com.example.maps", "Maps");
        TestDevice.installApp("com.example.notes", "Notes");
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    @Test
    public void rowCheckboxLocksAndUnlocksOneApp() {
        // The lock and both permissions are in place before the home screen starts.
        setPinLock();
        grantPermissions(true, true);
        Activity home = startHome();
        // The row's box is looked up again after each click, and the check reads whatever row now
        // shows Maps.
        CheckBox maps = rowBox(home, "Maps");
        maps.performClick();
        assertEquals(List.of("com.example.maps"), AppListTest.stored("DefaultAppLockerMaster"));
        assertTrue(rowBox(home, "Maps").isChecked());
        rowBox(home, "Maps").performClick();
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));
        assertFalse(rowBox(home, "Maps").isChecked());
    }

    @Test
    public void lockAllAndUnlockAllAskFirst() {
        setPinLock();
        grantPermissions(true, true);
        Activity home = startHome();
        CheckBox all = home.findViewById(R.id.chk_locker);
        // The header box asks before it acts; after a positive answer both apps are stored, listed
        // by package name.
        all.performClick();
        confirm(R.string.are_you_sure_lock_all_apps, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("com.example.maps", "com.example.notes"), AppListTest.stored("DefaultAppLockerMaster"));
        assertTrue(all.isChecked() && rowBox(home, "Notes").isChecked());
        all.performClick();
        confirm(R.string.are_you_sure_unlock_all_apps, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_lock_all, 0);
        // A negative answer leaves the table empty.
        confirm(R.string.are_you_sure_lock_all_apps, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));
        toolbar.getMenu().performIdentifierAction(R.id.action_lock_all, 0);
        confirm(R.string.are_you_sure_lock_all_apps, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("com.example.maps", "com.example.notes"), AppListTest.stored("DefaultAppLockerMaster"));
        toolbar.getMenu().performIdentifierAction(R.id.action_lock_all, 0);
        confirm(R.string.are_you_sure_unlock_all_apps, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));

        // without a lock the menu asks to set one first
        PInfoData.setStringPrefs("locker", home, "");
        toolbar.getMenu().performIdentifierAction(R.id.action_lock_all, 0);
        confirm(R.string.set_app_lock, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SignUPwdActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));
    }

    @Test
    public void lockAllWithNoAppsListedKeepsTheScreen() {
        setPinLock();
        grantPermissions(true, true);
        // Both apps are removed before the home screen starts, so the list is empty when lock-all
        // is confirmed, and the header box must still end checked.
        shadowOf(TestDevice.context().getPackageManager()).deletePackage("com.example.maps");
        shadowOf(TestDevice.context().getPackageManager()).deletePackage("com.example.notes");
        Activity home = startHome();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_lock_all, 0);
        confirm(R.string.are_you_sure_lock_all_apps, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((CheckBox) home.findViewById(R.id.chk_locker)).isChecked());
    }

    @Test
    public void lockingIsRefusedAboveAndroidNineAndAutoStartAskedFirst() {
        setPinLock();
        grantPermissions(true, true);
        // Above SDK 28 each of the three lock paths shows the same refusal toast, opens no dialog
        // and stores nothing.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        Activity home = startHome();
        String refusal = home.getString(R.string.feature_not_for_version);
        rowBox(home, "Maps").performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.chk_locker).performClick();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_lock_all, 0);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(rowBox(home, "Maps").isChecked());
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));

        // a maker whose phones stop background apps: its auto-start screen is offered first
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "xiaomi");
        PInfoData.setBooleanPrefs("autoStartPermission", home, false);
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // The maker's auto-start activity is registered so that the intent of the positive answer
        // resolves to this component.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(autoStart);
        rowBox(home, "Maps").performClick();
        assertEquals(List.of(), AppListTest.stored("DefaultAppLockerMaster"));
        assertFalse(rowBox(home, "Maps").isChecked());
        confirm(R.string.auto_start_permission_dialog_message, DialogInterface.BUTTON_POSITIVE);
        assertEquals(autoStart, shadowOf(home).getNextStartedActivity().getComponent());
        // The second click locks Maps, since the auto-start question has been answered.
        rowBox(home, "Maps").performClick();
        assertEquals(List.of("com.example.maps"), AppListTest.stored("DefaultAppLockerMaster"));
    }

    static Activity startHome() {
        Activity home = TestDevice.startHome().get();
        // Activities started during the start-up are cleared, so a later getNextStartedActivity
        // sees only what the test itself caused.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** A PIN lock is set, as SavePwdActivity leaves it. */
    static void setPinLock() {
        PInfoData.setStringPrefs("locker", TestDevice.context(), "1234");
        // Type 0 marks the lock as a PIN.
        PInfoData.setIntegerPref("Type", TestDevice.context(), 0);
    }

    /** Overlay and accessibility permissions as the settings screens leave them; a missing overlay one can be asked for. */
    static void grantPermissions(boolean overlay, boolean accessibility) {
        Context context = TestDevice.context();
        // Besides the overlay flag, a settings activity that answers
        // ACTION_MANAGE_OVERLAY_PERMISSION for the "package" scheme is registered, so an overlay
        // request can resolve.
        ShadowSettings.setCanDrawOverlays(overlay);
        ComponentName overlaySettings = new ComponentName("com.android.settings", "com.android.settings.OverlaySettings");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(overlaySettings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(overlaySettings, filter);
        // Accessibility counts as on only through both values: the enabled flag, and the services
        // list naming this package's WindowDetectionService.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibility ? 1 : 0);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? context.getPackageName() + "/.servicedata.WindowDetectionService" : "");
    }

    /** The check box of an app's row in the list on screen. */
    static CheckBox rowBox(Activity home, String name) {
        ListView list = home.findViewById(R.id.listv_my_apps);
        // Only the child rows currently laid out are searched, unlike AppListTest.shown, which
        // asks the adapter for every position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textv_appname)).getText().toString())) {
                return row.findViewById(R.id.chk_locker);
            }
        }
        // A missing row fails the test and reports how many rows there were.
        throw new AssertionError("no row " + name + " among " + list.getChildCount());
    }

    /** Answers the latest dialog, which must show the given message. */
    static void confirm(int message, int button) {
        // The dialog must be an appcompat AlertDialog that is showing, and its message must match
        // the given string resource before the button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(android.R.id.message);
        assertEquals(dialog.getContext().getString(message), text.getText().toString());
        dialog.getButton(button).performClick();
        TestDevice.settle();
    }
}
