package com.solvania.pgsecureapp;

import static com.solvania.pgsecureapp.LockPatternRulesTest.draw;
import static com.solvania.pgsecureapp.PatternLockTest.nextStarted;
import static com.solvania.pgsecureapp.PatternLockTest.returnResult;
import static com.solvania.pgsecureapp.PatternLockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgpattern.utils.AlpSettings;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.ConfirmPwdActivity;
import com.solvania.pgsecureapp.view.activities.CurrentPwdActivity;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataActivity;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataSetupActivity;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.SavePwdActivity;
import com.solvania.pgsecureapp.view.activities.SettingInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings screen, opened from the home screen's drawer: change the PIN, the lock type and the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = TestDevice.context();

    @Before
    public void freshPhone() {
        TestDevice.newProcess();
        FingerPrintDataActivity.isChangeLock = false;
        FingerPrintDataSetupActivity.isChangeLock = false;
        PInfoData.setStringPrefs("locker", context, "1234");
        PInfoData.setIntegerPref("Type", context, 0);
    }

    @Test
    public void changePin() {
        Activity settings = openSettings().get();
        settings.findViewById(R.id.btn_change_password).performClick();
        Activity current = TestDevice.start(nextStarted(settings, CurrentPwdActivity.class)).get();
        type(current, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four);
        Intent saveIntent = nextStarted(current, SavePwdActivity.class);
        assertTrue(saveIntent.getBooleanExtra("ChangePassword", false));
        Activity save = TestDevice.start(saveIntent).get();
        enterNewPin(save, R.id.btn_five, R.id.btn_six, R.id.btn_sevan, R.id.btn_eight);
        returnResult(current, saveIntent, save);

        assertEquals("5678", PInfoData.getStrPrefs("locker", context));
        assertEquals(0, PInfoData.getIntegerPref("Type", context));
    }

    @Test
    public void changeLockType() {
        AlpSettings.Security.setAutoSavePattern(context, true); // as sign-up leaves it
        ActivityController<? extends Activity> controller = openSettings();
        Activity settings = controller.get();

        // PIN to pattern: the PIN first, then the pattern and its backup password
        chooseLockType(settings, 1);
        Intent check = nextStarted(settings, CurrentPwdActivity.class);
        assertTrue(check.hasExtra("ChangeLock"));
        Activity current = TestDevice.start(check).get();
        type(current, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four);
        returnResult(settings, check, current);
        Intent create = nextStarted(settings, LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        Activity lock = TestDevice.start(create).get();
        draw(lock, "1478");
        draw(lock, "1478");
        returnResult(settings, create, lock);
        enterNewPin(TestDevice.start(nextStarted(settings, SavePwdActivity.class)).get(),
                R.id.btn_two, R.id.btn_five, R.id.btn_eight, R.id.btnn_zero);
        assertEquals(1, PInfoData.getIntegerPref("Type", context));
        assertEquals("1 4 7 8 ", PInfoData.getStrPrefs("locker", context));
        assertEquals("2580", PInfoData.getStrPrefs("backuppassword", context));
        controller.pause().resume();
        assertFalse(settings.findViewById(R.id.btn_change_password).isShown());

        // pattern to fingerprint
        FingerprintLockTest.fingerprintPhone();
        chooseLockType(settings, 2);
        Intent compare = nextStarted(settings, LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getAction());
        lock = TestDevice.start(compare).get();
        draw(lock, "1478");
        returnResult(settings, compare, lock);
        Intent setupIntent = nextStarted(settings, FingerPrintDataSetupActivity.class);
        assertTrue(setupIntent.hasExtra("ChangeLock"));
        Activity setup = TestDevice.start(setupIntent).get();
        touchSensor(3);
        setup.findViewById(R.id.btn_continue).performClick();
        returnResult(settings, setupIntent, setup);
        assertEquals(2, PInfoData.getIntegerPref("Type", context));
        assertEquals("FingerprintPassword", PInfoData.getStrPrefs("locker", context));

        // fingerprint to PIN
        chooseLockType(settings, 0);
        Intent fingerCheck = nextStarted(settings, FingerPrintDataActivity.class);
        assertTrue(fingerCheck.hasExtra("ChangeLock"));
        Activity finger = TestDevice.start(fingerCheck).get();
        touchSensor(2);
        returnResult(settings, fingerCheck, finger);
        enterNewPin(TestDevice.start(nextStarted(settings, SavePwdActivity.class)).get(),
                R.id.btn_four, R.id.btn_six, R.id.btn_eight, R.id.btnn_zero);
        assertEquals(0, PInfoData.getIntegerPref("Type", context));
        assertEquals("4680", PInfoData.getStrPrefs("locker", context));
        controller.pause().resume();
        assertTrue(settings.findViewById(R.id.btn_change_password).isShown());
    }

    @Test
    public void changeLanguageShowsHomeAgainWithoutLock() {
        Activity settings = openSettings().get();
        settings.findViewById(R.id.btn_language).performClick();
        TestDevice.settle();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int french = 0;
        while (!"français".equals(languages.getAdapter().getItem(french))) {
            french++;
        }
        shadowOf(languages).performItemClick(french);
        Intent homeIntent = nextStarted(settings, HomeDataActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals("fr", GlobleMethodInfo.getLanguage(context));

        HomeDataActivity.isPatternLock = false;
        Activity home = TestDevice.start(homeIntent).get();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TestDevice.settle();
        assertEquals("Verrouiller les applis", ((AppCompatActivity) home).getSupportActionBar().getTitle());
        NavigationView drawer = home.findViewById(R.id.naviga_view);
        assertEquals("Paramètres", drawer.getMenu().findItem(R.id.nav_settings).getTitle());
        // skipped once only
        assertFalse(PInfoData.getBooleanPrefs("Lang_Chng", context));
    }

    @Test
    public void wrongCurrentPinOrPatternLeavesLockUnchanged() {
        Activity settings = openSettings().get();
        chooseLockType(settings, 1);
        Activity current = TestDevice.start(nextStarted(settings, CurrentPwdActivity.class)).get();
        type(current, R.id.btn_nine, R.id.btn_nine, R.id.btn_nine, R.id.btn_nine);
        current.findViewById(R.id.btn_done_save).performClick();
        assertEquals(context.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(current).getNextStartedActivity());
        assertFalse(current.isFinishing());
        assertEquals("1234", PInfoData.getStrPrefs("locker", context));
        assertEquals(0, PInfoData.getIntegerPref("Type", context));

        PatternLockTest.setPatternLock(context);
        settings = openSettings().get();
        chooseLockType(settings, 0);
        Intent compare = nextStarted(settings, LockPatternActivity.class);
        Activity lock = TestDevice.start(compare).get();
        draw(lock, "3698");
        draw(lock, "3698");
        draw(lock, "3698");
        returnResult(settings, compare, lock);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(1, PInfoData.getIntegerPref("Type", context));
        assertEquals("1 4 7 8 ", PInfoData.getStrPrefs("locker", context));
    }

    /** Opens the settings from the home screen's drawer; the home screen shows its lock screen first. */
    private ActivityController<? extends Activity> openSettings() {
        Activity home = TestDevice.startHome().get();
        TestDevice.nextStartedActivity(home, 2000);
        NavigationView drawer = home.findViewById(R.id.naviga_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return TestDevice.start(nextStarted(home, SettingInfoActivity.class));
    }

    /** Picks a row of the lock type list, whose current type is marked, and confirms it. */
    private void chooseLockType(Activity settings, int row) {
        settings.findViewById(R.id.btn_change_lock).performClick();
        TestDevice.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        ImageView mark = rows.getChildAt(PInfoData.getIntegerPref("Type", context)).findViewById(R.id.imgv_selector);
        assertEquals(R.drawable.img_radio_butt_on, shadowOf(mark.getDrawable()).getCreatedFromResId());
        rows.getChildAt(row).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
    }

    /** Types a new PIN and a recovery email on the save screen, and the PIN again on the confirm screen. */
    private static void enterNewPin(Activity save, int... keys) {
        type(save, keys);
        ((EditText) save.findViewById(R.id.editt_recover_email)).setText("owner@mail.example");
        save.findViewById(R.id.btn_done_save).performClick();
        Intent confirmIntent = nextStarted(save, ConfirmPwdActivity.class);
        Activity confirm = TestDevice.start(confirmIntent).get();
        type(confirm, keys);
        confirm.findViewById(R.id.btn_done_save).performClick();
        returnResult(save, confirmIntent, confirm);
    }

    private static void touchSensor(int seconds) {
        FingerprintLockTest.sensor().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
