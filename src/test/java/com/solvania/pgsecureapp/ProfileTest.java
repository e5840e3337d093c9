/*
 * Tests profiles, made of locked apps plus ringer, Bluetooth, Wi-Fi and mobile data, and the three
 * ways they get switched on. phone() gives every test a fresh database connection and platform
 * level 28, grants the needed access, and turns every switch off. phoneState() then starts from
 * known values. clock() moves the simulated time by changing the default time zone and shifting
 * the scheduled alarms to match. alarms() and phoneState() render the resulting state as strings.
 * restore() puts the static level and time zone back after each test.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AgainDataDetails;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.model.SamayInfo;
import com.solvania.pgsecureapp.servicedata.SensorInfoService;
import com.solvania.pgsecureapp.view.activities.AddProfileInfoLockActivity;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.ShakeHandleActivity;
import com.solvania.pgsecureapp.view.activities.TimeLockInfoActivity;
import com.solvania.pgsecureapp.view.adapters.ProfileSpinnerForLocationItemAdapter;
import com.solvania.pgsecureapp.view.adapters.WifiSpinnerDataAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Profiles (locked apps plus ringer, Bluetooth, Wi-Fi and mobile data) and what switches them:
 * the profile list, the time lock and the shake lock. Premium users get the phone settings, the
 * time and the shake lock; the phone is an Android 9 one, the newest these switches allow.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * 86,400,000 ms. alarms() also compares repeat intervals against it to mark daily alarms.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * Indexed by DAY_OF_WEEK minus 1: Sunday (1) maps to index 0 and Saturday (7) to index 6.
     */
    private static final int[] DAY_VIEWS = {R.id.textv_sun, R.id.textv_mon, R.id.textv_tue, R.id.textv_wed,
            R.id.textv_thu, R.id.textv_fri, R.id.textv_sat};
    private final Context ctx = TestDevice.context();
    /**
     * Read before phone() overwrites the static level, so restore() can put the runner's value
     * back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * clock() replaces the JVM-wide default zone, so the original is kept here for restore().
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * -1 means not set yet. The first clock() call fixes it as the current UTC day number, and
     * later calls count days from it.
     */
    private long firstDay = -1;
    /**
     * The offset that the previous clock() call set, 0 before any call. The difference from the
     * new offset is how far the clock moved.
     */
    private int zoneOffset;

    @Before
    public void phone() {
        // The handle is static, so one left open by an earlier test is closed first.
        if (DatabseFunc.db != null) {
            DatabseFunc.closeDatabase(); // a fresh install: the app opens its database anew
        }
        DatabseFunc.openDatabase(ctx);
        // A static flag, so it is set again for every test.
        GlobleMethodInfo.isActiveUser = true;
        HomeDataActivity.isPatternLock = false;
        PInfoData.setStringPrefs("locker", ctx, "1234"); // a PIN lock is set up
        PInfoData.setIntegerPref("Type", ctx, 0);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // the user gave do-not-disturb, overlay and accessibility access; all switches start off
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver settings = ctx.getContentResolver();
        // The service is listed in package/.Class form, like the platform's list of enabled
        // accessibility services.
        Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ctx.getPackageName() + "/.servicedata.WindowDetectionService");
        BluetoothAdapter.getDefaultAdapter().disable();
        wifi().setWifiEnabled(false);
        // Normal is ringer mode 2; in phoneState() 0 is silent and 1 is vibrate.
        audio().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        telephony().setDataEnabled(false);
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        TimeZone.setDefault(zone);
    }

    @Test
    public void profilesAreCreatedOpenedActivatedAndDeleted() {
        // Makes the user premium, so the profile screen offers its phone settings.
        PInfoData.setBooleanPrefs("isPremiumSDK", ctx, true);
        Activity home = drawer(R.id.nav_profile);
        View add = home.findViewById(R.id.fabbtn);
        ListView list = home.findViewById(R.id.listv_profile);

        add.performClick();
        // A blank name counts as missing: a toast appears and no profile is saved.
        answer(" ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(ctx.getString(R.string.profile_name_required), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabseFunc.getProfiles().isEmpty());

        add.performClick();
        answer("Work", DialogInterface.BUTTON_POSITIVE);
        // Creating a profile opens its editor at once, with the new id passed as a string.
        Intent editor = started(home);
        int work = DatabseFunc.isProfileAlreadyCreated("Work").getId();
        assertEquals(AddProfileInfoLockActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("" + work, editor.getStringExtra("ProfileId"));
        add.performClick();
        answer("Home", DialogInterface.BUTTON_POSITIVE);
        started(home);
        // The list shows profiles in the order they were created.
        assertEquals("Work", name(list, 0));
        assertEquals("Home", name(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = started(home);
        assertEquals("Work", open.getStringExtra("ProfileName"));
        assertEquals("" + work, open.getStringExtra("ProfileId"));

        // Work's settings are written straight to the database: silent, with Bluetooth, Wi-Fi and
        // data on.
        DatabseFunc.changeProfileDetailForPhoneMode("Silent", work);
        DatabseFunc.changeProfileDetailForBluetooth(1, work);
        DatabseFunc.changeProfileDetailForWifi(1, work);
        DatabseFunc.changeProfileDetailForMobileData(1, work);
        // Activation applies the stored settings at once: ringer 0 is silent, and Bluetooth and
        // data come on.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgv_selector).performClick();
        // Wi-Fi is left as it is from Android 9 on
        assertEquals("Work, ringer 0, bluetooth true, wifi false, data true", phoneState());
        // Switching to Home turns off again what Work turned on and brings the ringer back to
        // normal.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgv_selector).performClick();
        assertEquals("Home, ringer 2, bluetooth false, wifi false, data false", phoneState());

        // A long press asks before deleting. Confirming removes the profile from both the database
        // and the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DatabseFunc.getProfiles().size());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Home", name(list, 0));
    }

    @Test
    public void profileEditorLocksAppsAndKeepsPhoneSettingsForPremiumUsers() {
        DatabseFunc.storeApps("Notes", "com.example.notes", ctx.getDrawable(R.drawable.ic_launcher));
        int work = profile("Work", "Normal", 0, 0);
        Intent edit = new Intent(ctx, AddProfileInfoLockActivity.class)
                .putExtra("ProfileId", "" + work).putExtra("ProfileName", "Work");
        Activity free = TestDevice.start(edit).get();
        // The user is not premium yet, so the phone-settings section stays hidden.
        assertEquals(View.GONE, free.findViewById(R.id.ln_additional).getVisibility());

        PInfoData.setBooleanPrefs("isPremiumSDK", ctx, true);
        // The same intent started again after the premium flag is set now shows the section.
        Activity editor = TestDevice.start(edit).get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ln_additional).getVisibility());
        RecyclerView apps = editor.findViewById(R.id.listv_my_apps);
        CheckBox lock = apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chk_locker);
        // Each click toggles this app's lock record for this one profile.
        lock.performClick();
        assertTrue(DatabseFunc.isApplicationSecureForProfile("com.example.notes", work));
        lock.performClick();
        assertFalse(DatabseFunc.isApplicationSecureForProfile("com.example.notes", work));
        // the filter thread's pass for a new query leaves the shown apps to publishResults
        Filter filter = ((Filterable) apps.getAdapter()).getFilter();
        // No stored app name contains zz, so the published result is an empty list.
        filter.filter("zz");
        // Calls the background step directly, as the filter thread would. The count stays at the 0
        // left by zz, showing this step does not touch the shown list itself.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, ""));
        assertEquals(0, apps.getAdapter().getItemCount());

        editor.findViewById(R.id.rb_phone_vibrate).performClick();
        editor.findViewById(R.id.chk_bluetooth).performClick();
        editor.findViewById(R.id.chk_mobile_data).performClick();
        CheckBox wifi = editor.findViewById(R.id.chk_wifi);
        // At level 28 the Wi-Fi box unchecks itself and shows a toast rather than storing
        // anything.
        wifi.performClick();
        assertFalse(wifi.isChecked());
        assertEquals(ctx.getString(R.string.feature_not_for_version), ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27); // Android 8.1 still switches Wi-Fi
        wifi.performClick();
        ProfileDetailsData stored = DatabseFunc.getProfileDetails(work);
        // The settings are saved as each control is clicked, with no save button, and reach the
        // database as 1 for on.
        assertEquals("Vibrate 1 1 1", stored.getPhoneMode() + " " + stored.getIsBluetoothEnable() + " "
                + stored.getIsWifiEnable() + " " + stored.getIsMobileDataEnable());

        // A new editor reads the stored settings back into its controls.
        Activity again = TestDevice.start(edit).get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_phone_vibrate)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_wifi)).isChecked());
    }

    @Test
    public void timeLockSwitchesProfilesOnItsDaysAndIsEditedRestoredAfterRebootAndDeleted() {
        PInfoData.setBooleanPrefs("isPremiumSDK", ctx, true);
        // Home, normal with everything off, is the profile active before any time lock fires.
        DatabseFunc.changeActiveProfile(profile("Home", "Normal", 0, 0), ctx);
        int work = profile("Work", "Silent", 1, 1);
        // Day 0 at 9:00, before either of the alarms set below.
        clock(0, 9, 0);
        Activity home = drawer(R.id.nav_time_lock);
        ListView list = home.findViewById(R.id.listv_time);

        home.findViewById(R.id.fabbut_create_time).performClick();
        Activity editor = TestDevice.start(started(home)).get();
        ((EditText) editor.findViewById(R.id.editt_location_name)).setText("Office");
        pickTime(editor, R.id.textv_from_timer, 10, 0);
        pickTime(editor, R.id.textv_to_time, 10, 30);
        // Repeat is set for today (day 0) and two days later, leaving day 1 out.
        editor.findViewById(R.id.chk_repeat).performClick();
        editor.findViewById(dayView(0)).performClick();
        editor.findViewById(dayView(2)).performClick();
        ((Spinner) editor.findViewById(R.id.spin_profile)).setSelection(1);
        // Lets the spinner's selection callback run before the save reads the chosen profile.
        TestDevice.settle();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(HomeDataActivity.class.getName(), started(editor).getComponent().getClassName());
        SamayInfo office = DatabseFunc.getSavedDataTime("Office");
        assertEquals("10:00-10:30 repeat 1 profile " + work, office.getTimeFrom() + "-" + office.getTimeTo()
                + " repeat " + office.getIsRepeat() + " profile " + office.getProfileId());
        // The start alarm carries the lock's id 1 and the end alarm id 20001, which is 1 + 20000.
        // Both repeat daily, so the weekday is checked only when they fire.
        assertEquals(List.of("1 at 10:00 daily", "20001 at 10:30 daily"), alarms());
        assertEquals("Office", row(list, R.id.textview_time_name));
        String days = row(list, R.id.text_repeat);
        // The row lists the names of the picked days only.
        assertTrue(days, days.contains(dayName(0)) && !days.contains(dayName(1)) && days.contains(dayName(2)));

        // Days 0 and 2 switch to Work at 10:00, while day 1 stays on Home. At 10:30 every day is
        // back on Home, the profile active before.
        for (int day = 0; day < 3; day++) {
            clock(day, 10, 0);
            assertEquals("day " + day, day == 1 ? "Home, ringer 2, bluetooth false, wifi false, data false"
                    : "Work, ringer 0, bluetooth true, wifi false, data true", phoneState());
            clock(day, 10, 30);
            assertEquals("day " + day, "Home, ringer 2, bluetooth false, wifi false, data false", phoneState());
        }

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Opens the saved lock for editing in the same editor.
        editor = TestDevice.start(started(home)).get();
        ((EditText) editor.findViewById(R.id.editt_location_name)).setText("Office hours");
        editor.findViewById(dayView(0)).performClick(); // the third day is dropped
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("Office hours", row(list, R.id.textview_time_name));
        days = row(list, R.id.text_repeat);
        // The clock now stands on day 2, so dayName(-2) names day 0, the day kept, and dayName(0)
        // names the day dropped.
        assertTrue(days, days.contains(dayName(-2)) && !days.contains(dayName(0)));
        // Editing keeps id 1, so the alarms keep their ids and times.
        assertEquals(List.of("1 at 10:00 daily", "20001 at 10:30 daily"), alarms());

        AlarmManager alarmManager = ctx.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation); // a reboot drops the alarms
        }
        // Closed as after a restart, so the boot path has to reopen the database itself.
        DatabseFunc.closeDatabase();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestDevice.settle();
        // After boot, only the start alarm for lock 1 is scheduled again.
        assertEquals(List.of("1 at 10:00 daily"), alarms());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertTrue(DatabseFunc.getTimes().isEmpty());
        // Deleting the lock also deletes its repeat record, stored under the same id.
        assertNull(DatabseFunc.getSavedRepeatedTimeById(1));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void timeLockRenamedLikeAnotherKeepsItsRecordAndGainsDaysAndListShowsDaylessLock() {
        PInfoData.setBooleanPrefs("isPremiumSDK", ctx, true);
        int work = profile("Work", "Silent", 1, 1);
        DatabseFunc.storeTime("Office", "2026-01-05", "9:00", "9:30", work, 0);
        DatabseFunc.storeTime("Gym", "2026-01-05", "18:00", "19:00", work, 0);
        DatabseFunc.storeTime("Nap", "2026-01-05", "13:00", "13:30", work, 1);
        // Only Nap (the third lock) has repeat set, and its record names no day.
        DatabseFunc.saveRepeatedTime(new AgainDataDetails(0, 3, 0, 0, 0, 0, 0, 0, 0)); // repeats on no day
        Activity home = drawer(R.id.nav_time_lock);
        ListView list = home.findViewById(R.id.listv_time);
        // A repeating lock with no days shows an empty repeat text.
        assertEquals("", row(list, 2, R.id.text_repeat));

        // Opens Gym and renames it to Office, the name of another lock.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity editor = TestDevice.start(started(home)).get();
        ((EditText) editor.findViewById(R.id.editt_location_name)).setText("Office");
        editor.findViewById(R.id.chk_repeat).performClick();
        editor.findViewById(dayView(0)).performClick();
        editor.findViewById(R.id.btn_save).performClick();
        // Gym's id 2 and its 18:00–19:00 times are kept, so the edit updated Gym's own record and
        // did not merge it into Office.
        assertEquals(List.of("2 at 18:00 daily", "20002 at 19:00 daily"), alarms());
        assertEquals("18:00", row(list, 1, R.id.text_time));
        String days = row(list, 1, R.id.text_repeat);
        assertTrue(days, days.contains(dayName(0)));
    }

    @Test
    public void timeLockRefusesAnInvalidRangeOrAMissingName() {
        PInfoData.setBooleanPrefs("isPremiumSDK", ctx, true);
        profile("Work", "Silent", 1, 1);
        Activity editor = TestDevice.start(new Intent(ctx, TimeLockInfoActivity.class)).get();
        EditText name = editor.findViewById(R.id.editt_location_name);
        name.setText("Late");
        pickTime(editor, R.id.textv_from_timer, 11, 0);
        pickTime(editor, R.id.textv_to_time, 10, 0);
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(ctx.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
        name.setText(" ");
        pickTime(editor, R.id.textv_to_time, 12, 0);
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(ctx.getString(R.string.required_name), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabseFunc.getTimes().isEmpty());
        assertTrue(alarms().isEmpty());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void shakeSwitchesToTheChosenProfile() throws Exception {
        PInfoData.setBooleanPrefs("isPremiumSDK", ctx, true);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27); // Android 8.1 switches Wi-Fi too
        Activity screen = TestDevice.start(new Intent(ctx, ShakeHandleActivity.class)).get();
        // Opening the shake screen starts the sensor service.
        assertEquals(SensorInfoService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
        answer(null, DialogInterface.BUTTON_POSITIVE); // no profile yet: make one
        // The new profile is named Quiet, and the dialog leads on to a screen listing profiles.
        answer("Quiet", DialogInterface.BUTTON_POSITIVE);
        screen = TestDevice.start(started(screen)).get();
        ListView list = screen.findViewById(R.id.listv_profile);
        list.getAdapter().getView(0, null, list).performClick();
        // The shake choice is stored by profile name, not by id.
        assertEquals("Quiet", PInfoData.getStrPrefs("ShakeProfile", ctx));
        int quiet = DatabseFunc.isProfileAlreadyCreated("Quiet").getId();
        DatabseFunc.changeProfileDetailForPhoneMode("Vibrate", quiet);
        DatabseFunc.changeProfileDetailForBluetooth(1, quiet);
        DatabseFunc.changeProfileDetailForWifi(1, quiet);

        SensorInfoService service = Robolectric.setupService(SensorInfoService.class);
        // The first reading only sets the baseline that later readings are measured against.
        sense(service, 0, 0, 9.8f);
        sense(service, 0.5f, 0.3f, 9.8f); // a gentle move is no shake
        assertNull(DatabseFunc.getActiveProfile());
        // A jump of 120 on two axes counts as a shake. Quiet applies vibrate (1), Bluetooth, and
        // Wi-Fi, which level 27 allows.
        sense(service, 120, 120, 9.8f);
        assertEquals("Quiet, ringer 1, bluetooth true, wifi true, data false", phoneState());

        // Drains the queue of started services, so the check after boot sees only the start that
        // boot made.
        while (shadowOf(screen).getNextStartedService() != null) {
            // the shake lock screen starts the service each time it opens
        }
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestDevice.settle();
        assertEquals(SensorInfoService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shakeServiceLeavesTheSensorAndComesBackWhenSwipedAwayOrDestroyed() {
        SensorManager sensors = ctx.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<SensorInfoService> service = Robolectric.buildService(SensorInfoService.class).create();
        // Creating the service registers one listener on the single accelerometer added above.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Swiping the task away schedules an alarm that starts the service again.
        service.get().onTaskRemoved(new Intent());
        assertEquals(SensorInfoService.class.getName(), restartedService());
        service.destroy();
        // Destroying the service unregisters its listener and still schedules a restart.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(SensorInfoService.class.getName(), restartedService());
    }

    /** Fires the next alarm and returns the service it started. */
    private String restartedService() {
        AlarmManager alarmManager = ctx.getSystemService(AlarmManager.class);
        // Fires the earliest alarm no matter how long it is due, then lets its work run.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        TestDevice.settle();
        return shadowOf((Application) ctx).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void spinnersWithALeadingRowGiveTheItemOfTheSelectedRow() {
        profile("Work", "Silent", 1, 1);
        profile("Home", "Normal", 0, 0);
        Spinner profiles = new Spinner(ctx);
        profiles.setAdapter(new ProfileSpinnerForLocationItemAdapter(ctx, DatabseFunc.getProfiles()));
        // Row 0 is the leading none row and gives null. Each profile therefore sits one row lower,
        // and row 2 is Home, the second profile saved.
        assertNull("the none row", profiles.getSelectedItem());
        profiles.setSelection(2);
        assertEquals("Home", ((ProfileDetailsData) profiles.getSelectedItem()).getProfileName());
        WifiConfiguration office = new WifiConfiguration();
        // WifiConfiguration stores SSIDs in quotes.
        office.SSID = "\"Office\"";
        Spinner networks = new Spinner(ctx);
        networks.setAdapter(new WifiSpinnerDataAdapter(ctx, new ArrayList<>(List.of(office))));
        // Row 1 is the first network, after the leading row.
        networks.setSelection(1);
        assertEquals(office, networks.getSelectedItem());
    }

    /** An accelerometer reading, 150 ms (on the host's clock, which the service reads) after the last. */
    private static void sense(SensorInfoService service, float x, float y, float z) throws InterruptedException {
        // Waits real time, because the service times readings by the host clock.
        Thread.sleep(150);
        // The older onSensorChanged overload that takes a sensor int and a value array.
        service.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {x, y, z});
    }

    private int profile(String name, String ringer, int bluetooth, int mobileData) {
        DatabseFunc.saveProfile(name, 0);
        // The new id is read back by name.
        int id = DatabseFunc.isProfileAlreadyCreated(name).getId();
        DatabseFunc.saveProfileDetails(id, 0, bluetooth, mobileData, ringer);
        return id;
    }

    /** Opens the home screen and picks an item of its drawer. */
    private Activity drawer(int item) {
        Activity home = TestDevice.start(new Intent(ctx, HomeDataActivity.class)).get();
        ((NavigationView) home.findViewById(R.id.naviga_view)).getMenu().performIdentifierAction(item, 0);
        TestDevice.settle();
        // The empty loop drains every started activity, so a later started() sees only what the
        // test itself caused.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the PIN screen that the home screen asks for
        }
        return home;
    }

    private static Intent started(Activity from) {
        // Lets posted work run first, so the activity it starts is recorded.
        TestDevice.settle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Types into the latest dialog's field, if text is given, and presses one of its buttons. */
    private static void answer(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            // Types into the first EditText found depth-first in the dialog.
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        // Screens use both the AppCompat and the platform AlertDialog, and the two share no
        // getButton type.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        TestDevice.settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order and depth-first: the view itself, then each child subtree in turn. It returns
        // null when nothing matches, and non-group views end the loop at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        // Clicking the field opens a TimePickerDialog, and its positive button commits the time
        // set here.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textv_profile_name)).getText().toString();
    }

    private static String row(ListView list, int field) {
        return row(list, 0, field);
    }

    private static String row(ListView list, int position, int field) {
        // getView with no view to reuse builds a fresh row from the adapter's current data, so no
        // layout pass is needed.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    private static String dayName(int plusDays) {
        // Uses the default zone, which clock() set, so day 0 is the simulated today rather than
        // the host's.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("EEEE").format(day.getTime());
    }

    private static int dayView(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, plusDays);
        // Turns a day offset from today into that weekday's view id.
        return DAY_VIEWS[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Sets the phone's clock to hour:minute of the test's day `day` (0 the first), and fires the
     * alarms due by then. The phone's time zone moves the clock (Calendar reads the host's time);
     * pending alarms come as much closer as the clock moved on.
     */
    private void clock(int day, int hour, int minute) {
        long now = new Date().getTime();
        if (firstDay < 0) {
            firstDay = now / DAY;
        }
        // Derives the zone offset that makes local time read the target time plus 1 s, so alarms
        // due at that minute count as due. For example, real 14:00 UTC with a target of day 0 9:00
        // gives 9:00:01 − 14:00 = −17,999,000 ms. The int holds about ±24 days.
        int offset = (int) ((firstDay + day) * DAY + hour * 3600_000L + minute * 60_000L + 1000 - now);
        // How far local time jumps forward. Going from 9:00 to 10:00 the same day gives 3,600,000.
        long moved = offset - zoneOffset;
        zoneOffset = offset;
        TimeZone.setDefault(new SimpleTimeZone(offset, "Phone"));
        AlarmManager alarmManager = ctx.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms())) {
            // setRepeating with the same PendingIntent replaces the old entry. Each alarm moves
            // earlier by the jump, so a 10:00 alarm set at 9:00:01 ends up 1 s in the past.
            alarmManager.setRepeating(alarm.type, alarm.triggerAtTime - moved, alarm.interval, alarm.operation);
        }
        for (ScheduledAlarm next = shadowOf(alarmManager).peekNextScheduledAlarm();
                next != null && next.triggerAtTime <= now; next = shadowOf(alarmManager).peekNextScheduledAlarm()) {
            shadowOf(alarmManager).fireAlarm(next);
            TestDevice.settle();
        }
    }

    private List<String> alarms() {
        List<String> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Renders each alarm as its TimeId and its time in the phone's zone, plus daily when
            // it repeats each day.
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("TimeId", 0) + " at "
                    + new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime))
                    + (alarm.interval == DAY ? " daily" : ""));
        }
        // Sorted as strings, so the result does not depend on schedule order; 1 sorts before
        // 20001.
        Collections.sort(alarms);
        return alarms;
    }

    private String phoneState() {
        ProfileDetailsData active = DatabseFunc.getActiveProfile();
        // Shows none when no profile is active. The ringer is the raw mode number.
        return (active == null ? "none" : active.getProfileName()) + ", ringer " + audio().getRingerMode()
                + ", bluetooth " + BluetoothAdapter.getDefaultAdapter().isEnabled() + ", wifi " + wifi().isWifiEnabled()
                + ", data " + telephony().isDataEnabled();
    }

    private AudioManager audio() {
        return ctx.getSystemService(AudioManager.class);
    }

    private WifiManager wifi() {
        return ctx.getSystemService(WifiManager.class);
    }

    private TelephonyManager telephony() {
        return ctx.getSystemService(TelephonyManager.class);
    }
}
