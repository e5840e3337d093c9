/*
 * Tests the PIN lock across the app's keypad screens. Setting a PIN goes from the sign-up screen
 * to the save screen and then the confirm screen. Robolectric does not hand results back on its
 * own, so handBack passes each finished screen's result to its caller, innermost first. The test
 * then checks the preferences and the two database tables. Other tests cover unlocking before a
 * protected app, the save screen's checks in the order it makes them, and refusals on the confirm
 * and fingerprint screens.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.ConfirmPwdActivity;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.NewPwdActivity;
import com.solvania.pgsecureapp.view.activities.SavePwdActivity;
import com.solvania.pgsecureapp.view.activities.SignUPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock: setting it on the app's keypad screens and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    private final Context context = TestDevice.context();

    @Before
    public void freshPhone() {
        TestDevice.newProcess();
        // The flag is a static, so a value left by an earlier test could route the home screen to
        // a pattern lock instead of the keypad.
        HomeDataActivity.isPatternLock = false;
    }

    @Test
    public void setPinLock() {
        Activity signUp = TestDevice.start(new Intent(context, SignUPwdActivity.class)).get();
        // This button picks the PIN lock on the sign-up screen.
        signUp.findViewById(R.id.img_btn_pwd).performClick();
        Intent saveIntent = TestDevice.nextStartedActivity(signUp, 2000);
        Activity save = TestDevice.start(saveIntent).get();
        // Types 1234, the PIN that the preference and table checks below expect.
        typePin(save, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four);
        ((EditText) save.findViewById(R.id.editt_recover_email)).setText("owner@mail.example");
        // A PIN and a valid email lead to the confirm screen rather than saving straight away.
        save.findViewById(R.id.btn_done_save).performClick();

        Intent confirmIntent = TestDevice.nextStartedActivity(save, 2000);
        assertEquals(ConfirmPwdActivity.class.getName(), confirmIntent.getComponent().getClassName());
        Activity confirm = TestDevice.start(confirmIntent).get();
        typePin(confirm, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four);
        confirm.findViewById(R.id.btn_done_save).performClick();
        // Results go back innermost first: confirm to save, then save to sign-up. Only after both
        // does sign-up start the home screen.
        handBack(confirm, confirmIntent, save);
        handBack(save, saveIntent, signUp);

        Intent home = TestDevice.nextStartedActivity(signUp, 2000);
        assertEquals(HomeDataActivity.class.getName(), home.getComponent().getClassName());
        // Type 0 is the PIN kind of lock that these tests set.
        assertEquals(0, PInfoData.getIntegerPref("Type", context));
        assertEquals("1234", PInfoData.getStrPrefs("locker", context));
        assertEquals("owner@mail.example", PInfoData.getStrPrefs("recoverEmail", context));
        // single() also asserts that exactly one row exists, so a duplicate password row would
        // fail here.
        assertEquals("1234", single("SELECT Password FROM PasswordMaster"));
        assertEquals(context.getPackageName(), single("SELECT PackageName FROM DefaultAppLockerMaster"));
    }

    @Test
    public void unlockWithPin() {
        TestDevice.installApp("com.example.notes", "Notes");
        // The PIN goes straight into preferences here, skipping the setup screens.
        PInfoData.setStringPrefs("locker", context, "1234");
        PInfoData.setIntegerPref("Type", context, 0);

        // the lock shown before a protected app, as the app-lock receiver starts it
        Intent lock = new Intent(context, NewPwdActivity.class);
        // Names the package that the lock screen opens once the PIN is right.
        lock.putExtra("protectedpackagename", "com.example.notes");
        Activity pin = TestDevice.start(lock).get();
        // Three correct digits start nothing and keep the screen open; the PIN is checked only
        // once a fourth digit arrives.
        typePin(pin, R.id.btn_one, R.id.btn_two, R.id.btn_three);
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertFalse(pin.isFinishing());
        typePin(pin, R.id.btn_four);
        // After 1234, the lock starts the protected package and closes itself.
        Intent opened = TestDevice.nextStartedActivity(pin, 2000);
        assertEquals("com.example.notes", opened.getComponent().getPackageName());
        assertTrue(pin.isFinishing());

        // the app itself, reopened with a PIN set, asks for it first
        Activity home = TestDevice.startHome().get();
        // With a PIN stored, the home screen sends the user to the lock screen, naming the app's
        // own package as the one to open.
        Intent homeLock = TestDevice.nextStartedActivity(home, 2000);
        assertEquals(NewPwdActivity.class.getName(), homeLock.getComponent().getClassName());
        assertEquals(context.getPackageName(), homeLock.getStringExtra("protectedpackagename"));
    }

    @Test
    public void recoveryEmailWithSubdomainDigitsHyphenAndCapitalsIsTaken() {
        Activity save = TestDevice.start(new Intent(context, SavePwdActivity.class)).get();
        // Three digits are enough to pass the length check here, while two are refused in the next
        // test.
        typePin(save, R.id.btn_one, R.id.btn_two, R.id.btn_three);
        ((EditText) save.findViewById(R.id.editt_recover_email)).setText("Owner@mail-2.Example.org");
        save.findViewById(R.id.btn_done_save).performClick();
        Intent confirmIntent = TestDevice.nextStartedActivity(save, 2000);
        assertEquals(ConfirmPwdActivity.class.getName(), confirmIntent.getComponent().getClassName());
    }

    @Test
    public void pinAndFingerprintRefuseWrongInput() {
        Activity save = TestDevice.start(new Intent(context, SavePwdActivity.class)).get();
        EditText email = save.findViewById(R.id.editt_recover_email);
        email.setText("owner@mail.example");
        // With a valid email but no PIN, the empty-PIN toast comes first.
        save.findViewById(R.id.btn_done_save).performClick();
        assertEquals(context.getString(R.string.enter_your_password), ShadowToast.getTextOfLatestToast());
        // Two digits are too short and bring the length toast.
        typePin(save, R.id.btn_one, R.id.btn_two);
        save.findViewById(R.id.btn_done_save).performClick();
        assertEquals(context.getString(R.string.password_legnth), ShadowToast.getTextOfLatestToast());
        // A third digit passes the length check, so the email checks are reached next.
        typePin(save, R.id.btn_three);
        email.setText("");
        save.findViewById(R.id.btn_done_save).performClick();
        assertEquals(context.getString(R.string.enter_your_email), ShadowToast.getTextOfLatestToast());
        // Without an @ sign, the address is refused as invalid.
        email.setText("owner.mail.example");
        save.findViewById(R.id.btn_done_save).performClick();
        assertEquals(context.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started the confirm screen.
        assertNull(shadowOf(save).getNextStartedActivity());

        // The confirm screen compares what is typed against its Password extra, so typing 124
        // against 123 must mismatch.
        Intent confirmIntent = new Intent(context, ConfirmPwdActivity.class).putExtra("Password", "123");
        Activity confirm = TestDevice.start(confirmIntent).get();
        typePin(confirm, R.id.btn_one, R.id.btn_two, R.id.btn_four);
        confirm.findViewById(R.id.btn_done_save).performClick();
        assertEquals(context.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());

        Activity fingerLock = FingerprintLockTest.fingerprintLockFor("com.example.notes");
        // A failed fingerprint shows a toast but neither opens the protected app nor closes the
        // lock.
        FingerprintLockTest.sensor().authenticationFails();
        TestDevice.settle();
        assertEquals(context.getString(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fingerLock).getNextStartedActivity());
        assertFalse(fingerLock.isFinishing());
    }

    private static void typePin(Activity screen, int... keys) {
        // Keys are clicked in the given order, and the screen adds each digit to what was typed
        // before.
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
    }

    /** Hands a finished screen's result to the screen that started it for one. */
    private static void handBack(Activity done, Intent started, Activity caller) {
        // Only a finished screen has a final result to hand back.
        assertTrue(done.isFinishing());
        // Calls the caller's result handler with the code and data that the finished screen set,
        // as the platform would.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        TestDevice.settle();
    }

    private static String single(String sql) {
        // try-with-resources closes the cursor even when the row-count assertion fails.
        try (Cursor c = DatabseFunc.db.rawQuery(sql, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
