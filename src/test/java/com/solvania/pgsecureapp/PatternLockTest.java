/*
 * Runs the app's pattern lock screens together with the pattern library's activity, passing each
 * result back by hand. A screen starts the next one, nextStarted reads and checks that intent, and
 * the test starts it and drives it with LockPatternRulesTest.draw or type. returnResult then
 * delivers the finished activity's result code and intent to the caller, as the system would.
 * setPatternLock writes the values sign-up leaves, so the unlock tests start from a lock that is
 * already set.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgpattern.utils.AlpSettings;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.ConfirmPwdActivity;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.NewPwdActivity;
import com.solvania.pgsecureapp.view.activities.PatternDataActivity;
import com.solvania.pgsecureapp.view.activities.SavePwdActivity;
import com.solvania.pgsecureapp.view.activities.SignUPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pattern lock: setting it at sign-up, unlocking an app with it, and the backup password when the
 * pattern is missed or forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    private static final String NOTES = "com.example.notes";

    @Test
    public void signUpSetsPatternLockWithBackupPassword() {
        Context context = TestDevice.context();
        Activity signUp = TestDevice.start(new Intent(context, SignUPwdActivity.class)).get();
        // The pattern button opens the library in create mode.
        signUp.findViewById(R.id.img_btn_pattern).performClick();
        Intent create = nextStarted(signUp, LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        Activity lock = TestDevice.start(create).get();
        LockPatternRulesTest.draw(lock, "1478");
        LockPatternRulesTest.draw(lock, "1478");
        // The created pattern goes back to sign-up, which then opens the backup-password screen.
        returnResult(signUp, create, lock);

        Intent save = nextStarted(signUp, SavePwdActivity.class);
        // CreatePassword=true puts the save screen in create mode.
        assertTrue(save.getBooleanExtra("CreatePassword", false));
        Activity saveScreen = TestDevice.start(save).get();
        // The keys 2, 5, 8, 0 give the password "2580".
        type(saveScreen, R.id.btn_two, R.id.btn_five, R.id.btn_eight, R.id.btnn_zero);
        ((EditText) saveScreen.findViewById(R.id.editt_recover_email)).setText("me@example.com");
        saveScreen.findViewById(R.id.btn_done_save).performClick();
        Intent confirm = nextStarted(saveScreen, ConfirmPwdActivity.class);
        Activity confirmScreen = TestDevice.start(confirm).get();
        type(confirmScreen, R.id.btn_two, R.id.btn_five, R.id.btn_eight, R.id.btnn_zero);
        confirmScreen.findViewById(R.id.btn_done_save).performClick();
        // The confirm screen's result goes to the save screen, which then opens home.
        returnResult(saveScreen, confirm, confirmScreen);

        nextStarted(saveScreen, HomeDataActivity.class);
        assertEquals(1, PInfoData.getIntegerPref("Type", context));
        // The app keeps its own copy of the pattern as each digit followed by a space, so 1478
        // becomes "1 4 7 8 ".
        assertEquals("1 4 7 8 ", PInfoData.getStrPrefs("locker", context));
        assertEquals("2580", PInfoData.getStrPrefs("backuppassword", context));
        // auto-save is on: the library keeps the pattern that unlocking compares with
        assertArrayEquals("1478".toCharArray(), AlpSettings.Security.getPattern(context));
    }

    @Test
    public void patternUnlocksAppAndThreeMissesAskForBackupPassword() {
        Context context = TestDevice.context();
        setPatternLock(context);
        // The same guard intent is started twice, once for the match and once for the misses.
        Intent guard = guardIntent(context);

        Activity patternScreen = TestDevice.start(guard).get();
        // The pattern screen hands the drawing to the library in compare mode.
        Intent compare = nextStarted(patternScreen, LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getAction());
        Activity lock = TestDevice.start(compare).get();
        LockPatternRulesTest.draw(lock, "1478");
        returnResult(patternScreen, compare, lock);
        // Passing null skips the class check; the started intent targets the protected app's
        // package.
        assertEquals(NOTES, nextStarted(patternScreen, null).getComponent().getPackageName());
        assertEquals(NOTES, PInfoData.getStrPrefs("LastPackage", context));
        long now = System.currentTimeMillis() / 1000;
        // LastTime is stored in seconds since the epoch, so it must be within 60 s of now.
        assertTrue(Math.abs(now - PInfoData.getLongPref("LastTime", context)) < 60);

        // LastPackage is cleared so the check after the backup password sees a value written by
        // that path.
        PInfoData.setStringPrefs("LastPackage", context, "");
        patternScreen = TestDevice.start(guard).get();
        compare = nextStarted(patternScreen, LockPatternActivity.class);
        lock = TestDevice.start(compare).get();
        LockPatternRulesTest.draw(lock, "3698");
        LockPatternRulesTest.draw(lock, "3698");
        LockPatternRulesTest.draw(lock, "3698");
        // Three misses return result code 2, as shown in LockPatternRulesTest, and the pattern
        // screen answers with the backup-password screen.
        returnResult(patternScreen, compare, lock);
        Intent backup = nextStarted(patternScreen, NewPwdActivity.class);
        assertTrue(backup.getBooleanExtra("Forget_password", false));
        Activity backupScreen = TestDevice.start(backup).get();
        type(backupScreen, R.id.btn_two, R.id.btn_five, R.id.btn_eight, R.id.btnn_zero);
        // Typing the four digits alone opens the app; no done button is pressed.
        assertEquals(NOTES, nextStarted(backupScreen, null).getComponent().getPackageName());
        assertEquals(NOTES, PInfoData.getStrPrefs("LastPackage", context));
    }

    @Test
    public void forgotPatternLeadsToBackupPassword() {
        Context context = TestDevice.context();
        setPatternLock(context);

        Activity patternScreen = TestDevice.start(guardIntent(context)).get();
        Intent compare = nextStarted(patternScreen, LockPatternActivity.class);
        Activity lock = TestDevice.start(compare).get();
        // The forgot button ends the library screen without any drawing.
        lock.findViewById(R.id.alp_btn_forgot_pattern).performClick();
        returnResult(patternScreen, compare, lock);

        Intent backup = nextStarted(patternScreen, NewPwdActivity.class);
        assertTrue(backup.getBooleanExtra("Forget_password", false));
        Activity backupScreen = TestDevice.start(backup).get();
        // the password keypad, not the pattern again
        assertTrue(backupScreen.findViewById(R.id.editt_password).isShown());
        // Nothing else is started, so the keypad does not send the user back to the pattern
        // library.
        assertNull(shadowOf(backupScreen).getNextStartedActivity());
    }

    @Test
    public void keypadWorksAfterThePatternIsCancelled() {
        Context context = TestDevice.context();
        setPatternLock(context);
        // With a pattern lock set, NewPwdActivity first starts the library's compare screen.
        Activity lockScreen = TestDevice.start(new Intent(context, NewPwdActivity.class)
                .putExtra("protectedpackagename", NOTES)).get();
        Intent compare = nextStarted(lockScreen, LockPatternActivity.class);
        // A cancel result with no data is delivered to the keypad screen, which must still take
        // key presses afterwards.
        shadowOf(lockScreen).receiveResult(compare, Activity.RESULT_CANCELED, null);
        type(lockScreen, R.id.btn_two, R.id.btn_five);
        assertEquals("25", ((EditText) lockScreen.findViewById(R.id.editt_password)).getText().toString());
    }

    /** The lock as sign-up leaves it: pattern 1-4-7-8, backup password 2580. */
    static void setPatternLock(Context context) {
        TestDevice.installApp(NOTES, "Notes");
        PInfoData.setIntegerPref("Type", context, 1);
        PInfoData.setStringPrefs("locker", context, "1 4 7 8 ");
        PInfoData.setStringPrefs("backuppassword", context, "2580");
        // The pattern is also stored in the library, because compare mode without EXTRA_PATTERN
        // checks against the saved pattern.
        AlpSettings.Security.setPattern(context, "1478".toCharArray());
    }

    /** What the lock receiver starts when a protected app comes up with a pattern lock. */
    private static Intent guardIntent(Context context) {
        return new Intent(context, PatternDataActivity.class).putExtra("protectedpackagename", NOTES)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static Intent nextStarted(Activity from, Class<?> expected) {
        // This waits longer than the other tests, because some of these hand-offs run through
        // result delivery first.
        Intent next = TestDevice.nextStartedActivity(from, 5_000);
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    static void returnResult(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult runs the caller's onActivityResult with the code and intent the finished
        // activity set, and settle runs pending work before the next check.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestDevice.settle();
    }

    static void type(Activity screen, int... keys) {
        for (int key : keys) {
            // The keys are clicked in the order given, so the digits enter in that order.
            screen.findViewById(key).performClick();
        }
        TestDevice.settle();
    }
}
