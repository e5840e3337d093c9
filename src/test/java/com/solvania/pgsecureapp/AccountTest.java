/*
 * Drives the account screens end to end against a BackendServer that each test starts itself. Each
 * test clicks buttons on activities started through TestDevice, then reads back dialogs, toasts,
 * the SMS and mail the backend records, and the preferences stored through GlobleMethodInfo. Most
 * tests reach the sign-up screen through signUpScreen, and signInScreen switches that same screen
 * to sign-in. Dialogs are awaited with nextDialog, which is given the dialog that was latest
 * before the click so that an old one is not read twice. A verification code is taken as the last
 * space-separated word of a text sent to the number.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.TextView;

import com.solvania.pgsecureapp.backend.BackendServer;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.NewPwdActivity;
import com.solvania.pgsecureapp.view.activities.OneTimeInfoActivity;
import com.solvania.pgsecureapp.view.activities.UpdatePwdActivity;
import com.solvania.pgsecureapp.view.activities.UserLoginSignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The account jobs against the backend stand-in: sign up with a code sent by SMS, sign in, the
 * forgotten and the changed account password, the automatic sign-in and the forgotten PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The device context shared by the tests, used to read string resources and the preferences
     * the screens write.
     */
    private final Context context = TestDevice.context();

    @Test
    public void signUpVerifiesTheNumberByCodeAndSignsIn() {
        // The backend is started before any screen opens, so the screen's first call already finds
        // it.
        BackendServer backend = BackendServer.start();
        Activity signUp = signUpScreen();
        fillSignUp(signUp, "+31 600-000 001", "secret1", "secret1");
        signUp.findViewById(R.id.btn_signup).performClick();

        // Robolectric only records a started activity, so the test takes the intent and starts
        // OneTimeInfoActivity itself at the next step.
        Intent next = TestDevice.nextStartedActivity(signUp, 10_000);
        assertEquals(OneTimeInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity verify = TestDevice.start(next).get();
        // The SMS is awaited for up to 10 seconds and is keyed by digits only: the typed "+31
        // 600-000 001" arrives as "31600000001", the same form that is read back from the
        // preferences afterwards.
        TestDevice.waitUntil(() -> !smsTo(backend, "31600000001").isEmpty(), 10_000);
        List<String> sms = smsTo(backend, "31600000001");
        String text = sms.get(sms.size() - 1);
        // The code is everything after the last space of the newest text; for a text ending "is
        // 1234" this gives "1234".
        String code = text.substring(text.lastIndexOf(' ') + 1);

        // Remembered so that nextDialog skips any dialog that was already showing before the
        // verify click.
        Dialog before = ShadowDialog.getLatestDialog();
        type(verify, R.id.editt_code, code);
        verify.findViewById(R.id.btn_verify).performClick();
        Dialog done = nextDialog(before);
        assertEquals(context.getString(R.string.successfull_login), message(done));
        ((android.app.AlertDialog) done).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        TestDevice.settle();

        assertEquals("31600000001", GlobleMethodInfo.getPhoneNo(context));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aPasswordWithAmpersandHashSpaceAndPercentSignsUpAndIn() {
        // The password holds an ampersand, a hash, a space and a percent sign, and the same text
        // must work both for sign-up and for the later sign-in.
        BackendServer backend = BackendServer.start();
        Activity signUp = signUpScreen();
        fillSignUp(signUp, "31600000010", "p&ss #1%", "p&ss #1%");
        signUp.findViewById(R.id.btn_signup).performClick();
        Activity verify = TestDevice.start(TestDevice.nextStartedActivity(signUp, 10_000)).get();
        TestDevice.waitUntil(() -> !smsTo(backend, "31600000010").isEmpty(), 10_000);
        // Only one text goes to this number in this test, so the first one holds the code.
        String text = smsTo(backend, "31600000010").get(0);
        Dialog before = ShadowDialog.getLatestDialog();
        type(verify, R.id.editt_code, text.substring(text.lastIndexOf(' ') + 1));
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals(context.getString(R.string.successfull_login), message(nextDialog(before)));

        // A second trip through the home screen gives a fresh sign-up activity, which is switched
        // to its sign-in part.
        Activity login = signInScreen();
        type(login, R.id.editt_phone_number_signin, "31600000010");
        type(login, R.id.editt_password, "p&ss #1%");
        before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_view_signin).performClick();
        assertEquals(context.getString(R.string.successfull_login), message(nextDialog(before)));
    }

    @Test
    public void aCodeSentToATypedNumberVerifiesThatNumber() {
        BackendServer backend = BackendServer.start();
        // A saved password is in place before the verify screen opens with the number 31600000011
        // in its "phonenumber" extra.
        GlobleMethodInfo.savePassword(context, "typed11");
        Activity verify = TestDevice.start(new Intent(context, OneTimeInfoActivity.class)
                .putExtra("phonenumber", "31600000011")).get();
        // The user types a different number, 31600000012; the code must go to that typed number,
        // and it must verify.
        type(verify, R.id.editt_phoneNo, "31600000012");
        verify.findViewById(R.id.btn_ok).performClick();
        TestDevice.waitUntil(() -> !smsTo(backend, "31600000012").isEmpty(), 10_000);
        String text = smsTo(backend, "31600000012").get(0);
        Dialog before = ShadowDialog.getLatestDialog();
        type(verify, R.id.editt_code, text.substring(text.lastIndexOf(' ') + 1));
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals(context.getString(R.string.successfull_login), message(nextDialog(before)));
    }

    @Test
    public void signInOpensHomeAndAWrongPasswordShowsTheServersMessage() {
        // The account's password is "right22"; the first attempt with "wrong22" must show the
        // server's refusal text unchanged.
        BackendServer.start().addAccount("31600000002", "right22");
        // a phone's installed app is signed; the sign-in reads the app's signatures
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        Activity login = signInScreen();
        type(login, R.id.editt_phone_number_signin, "31600000002");
        type(login, R.id.editt_password, "wrong22");
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_view_signin).performClick();
        Dialog refused = nextDialog(before);
        assertEquals("The password is wrong.", message(refused));
        // The refusal is dismissed and then passed to nextDialog, so the wait looks for a dialog
        // other than it.
        refused.dismiss();

        type(login, R.id.editt_password, "right22");
        login.findViewById(R.id.btn_view_signin).performClick();
        Dialog done = nextDialog(refused);
        assertEquals(context.getString(R.string.successfull_login), message(done));
        ((android.app.AlertDialog) done).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        // HomeDataActivity is started only after the success dialog's neutral button, so the test
        // waits for it for up to 5 seconds.
        Intent home = TestDevice.nextStartedActivity(login, 5_000);
        assertEquals(HomeDataActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("31600000002", GlobleMethodInfo.getPhoneNo(context));
    }

    @Test
    public void forgotAccountPasswordShowsTheServersAnswer() {
        BackendServer.start().addAccount("31600000003", "pw3333");
        // Both the sign-in screen and the update screen must show this same server answer.
        String sent = "Your password has been sent by SMS to 31600000003.";
        Activity login = signInScreen();
        type(login, R.id.editt_phone_number_signin, "31600000003");
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.textv_forgot_password).performClick();
        assertEquals(sent, message(nextDialog(before)));

        // UpdatePwdActivity takes the number from the preferences, not from a field, so it is
        // saved before the screen starts.
        GlobleMethodInfo.savePhoneNumber(context, "31600000003");
        Activity update = TestDevice.start(new Intent(context, UpdatePwdActivity.class)).get();
        update.findViewById(R.id.textv_forgot_password).performClick();
        // The forgot link on this screen first opens an asking dialog; only its OK button sends
        // the request, and the answer is the next dialog after it.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals(sent, message(nextDialog(ask)));
    }

    @Test
    public void changedAccountPasswordSignsIn() {
        BackendServer.start().addAccount("31600000004", "old444");
        GlobleMethodInfo.savePhoneNumber(context, "31600000004");
        Activity update = TestDevice.start(new Intent(context, UpdatePwdActivity.class)).get();
        // A wrong old password comes first; the new and confirmation fields stay filled, so the
        // second click changes only the old password.
        type(update, R.id.editt_old_password, "bad444");
        type(update, R.id.editt_new_password, "new444");
        type(update, R.id.editt_confirm_pwd_sign_up, "new444");
        Dialog before = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btn_update_password).performClick();
        assertEquals("The old password is wrong.", message(nextDialog(before)));

        type(update, R.id.editt_old_password, "old444");
        update.findViewById(R.id.btn_update_password).performClick();
        // A successful change finishes the screen and leaves a toast; the wait allows up to 15
        // seconds.
        TestDevice.waitUntil(update::isFinishing, 15_000);
        assertEquals(context.getString(R.string.password_success), ShadowToast.getTextOfLatestToast());

        // The new password must now sign in through the normal sign-in screen.
        Activity login = signInScreen();
        type(login, R.id.editt_phone_number_signin, "31600000004");
        type(login, R.id.editt_password, "new444");
        before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_view_signin).performClick();
        assertEquals(context.getString(R.string.successfull_login), message(nextDialog(before)));
    }

    @Test
    public void autoSignInOfASignedOutPremiumUser() {
        BackendServer.start();
        // A premium flag, a saved number and password, and the signed-out flag together make the
        // home screen sign in by itself.
        PInfoData.setBooleanPrefs("isPremiumSDK", context, true);
        GlobleMethodInfo.savePhoneNumber(context, "31600000005");
        GlobleMethodInfo.savePassword(context, "auto55");
        GlobleMethodInfo.setUserSignedOut(context, true);
        TestDevice.startHome();
        // Passing null makes nextDialog accept the first showing dialog that is not a progress
        // dialog.
        String shown = message(nextDialog(null));
        // The shown text must name both the saved number and the saved password, and afterwards
        // the signed-out flag is cleared and the last login number is set.
        assertTrue(shown, shown.contains("31600000005") && shown.contains("auto55"));
        assertFalse(GlobleMethodInfo.isUserSignedOut(context));
        assertEquals("31600000005", GlobleMethodInfo.getLastLoginPhoneNumber(context));
    }

    @Test
    public void forgotPinIsSentToTheRecoveryAddress() {
        BackendServer backend = BackendServer.start();
        // Type 0 with a locker value is the PIN lock that setPinLock in AppLockTest also sets, so
        // the home screen opens NewPwdActivity first.
        PInfoData.setIntegerPref("Type", context, 0);
        PInfoData.setStringPrefs("locker", context, "2580");
        PInfoData.setStringPrefs("recoverEmail", context, "owner@mail.example");
        Activity home = TestDevice.startHome().get();
        Intent lock = TestDevice.nextStartedActivity(home, 10_000);
        assertEquals(NewPwdActivity.class.getName(), lock.getComponent().getClassName());
        Activity pin = TestDevice.start(lock).get();
        pin.findViewById(R.id.text_forgetpassword).performClick();
        // The forgot-PIN link mails the PIN to the saved recovery address, and the backend records
        // each mail as "address: text".
        assertEquals("Your PIN has been sent to owner@mail.example.", message(nextDialog(null)));
        assertTrue(backend.mails().contains("owner@mail.example: Your PIN is 2580"));
    }

    @Test
    public void signUpRefusesAKnownNumberAndAWrongCode() {
        BackendServer backend = BackendServer.start();
        // A number that already has an account is refused before any text is sent, and the same
        // sign-up activity stays open for the next attempt.
        backend.addAccount("31600000006", "known66");
        Activity signUp = signUpScreen();
        fillSignUp(signUp, "31600000006", "pass66", "pass66");
        Dialog before = ShadowDialog.getLatestDialog();
        signUp.findViewById(R.id.btn_signup).performClick();
        Dialog known = nextDialog(before);
        assertEquals("The number 31600000006 already has an account. Please sign in.", message(known));

        fillSignUp(signUp, "31600000007", "pass77", "pass77");
        signUp.findViewById(R.id.btn_signup).performClick();
        Activity verify = TestDevice.start(TestDevice.nextStartedActivity(signUp, 10_000)).get();
        TestDevice.waitUntil(() -> !smsTo(backend, "31600000007").isEmpty(), 10_000);
        // "0000" is a wrong code for a fresh number; the refusal is awaited relative to the
        // earlier dialog, and no phone number is saved afterwards.
        type(verify, R.id.editt_code, "0000");
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("The verification code is wrong.", message(nextDialog(known)));
        assertEquals("", GlobleMethodInfo.getPhoneNo(context));
    }

    @Test
    public void signUpFormChecksStopBeforeAnyCall() {
        // No backend is started here, so each failed check must stop before the screen makes any
        // call.
        Activity signUp = signUpScreen();
        EditText phone = signUp.findViewById(R.id.editt_phono_number);
        // Checks run in this order: an empty number shows the field's hint as its error, and
        // "12345" shows the invalid-number error. A two-character password then gives the length
        // toast, and differing passwords give the mismatch toast.
        fillSignUp(signUp, "", "pass99", "pass99");
        signUp.findViewById(R.id.btn_signup).performClick();
        // getError may be null, so String.valueOf turns it into text before the compare.
        assertEquals(phone.getHint().toString(), String.valueOf(phone.getError()));
        fillSignUp(signUp, "12345", "pass99", "pass99");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(context.getString(R.string.phone_number_invalid), String.valueOf(phone.getError()));
        fillSignUp(signUp, "31600000009", "ab", "ab");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(context.getString(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
        fillSignUp(signUp, "31600000009", "pass99", "pass98");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(context.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        TestDevice.settle();
        // After all four attempts no activity has been started and no dialog shown.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The sign-up screen as the home screen opens it for a subscriber who is not signed out. */
    private static Activity signUpScreen() {
        // The subscription preference set next is what makes the home screen hand over to
        // UserLoginSignUpActivity, as the assertion below requires.
        Context context = TestDevice.context();
        PInfoData.setBooleanPrefs("isGoogleWalletSubscribed", context, true);
        Activity home = TestDevice.startHome().get();
        Intent intent = TestDevice.nextStartedActivity(home, 10_000);
        assertEquals(UserLoginSignUpActivity.class.getName(), intent.getComponent().getClassName());
        return TestDevice.start(intent).get();
    }

    private static Activity signInScreen() {
        // Clicking the login header turns the same activity to its sign-in fields, which the
        // callers then fill.
        Activity screen = signUpScreen();
        screen.findViewById(R.id.rl_login_header).performClick();
        return screen;
    }

    private static void fillSignUp(Activity signUp, String phone, String password, String confirmation) {
        type(signUp, R.id.editt_phono_number, phone);
        type(signUp, R.id.editt_pwd_signup, password);
        type(signUp, R.id.editt_confirm_pwd_sign_up, confirmation);
    }

    /**
     * Text is set directly on the field, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the next dialog other than a progress dialog. */
    private static Dialog nextDialog(Dialog before) {
        // The condition accepts only a showing dialog that is not `before` and not a
        // ProgressDialog, so the spinners shown during a call are skipped. The wait allows up to
        // 15 seconds.
        TestDevice.waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != before && latest.isShowing() && !(latest instanceof ProgressDialog);
        }, 15_000);
        // The latest dialog is read again after the wait, and it is the one that met the
        // condition.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Only dialogs that have a view with android.R.id.message, such as alert dialogs, can be
        // read this way.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> smsTo(BackendServer backend, String number) {
        // The backend keeps each text as "number: text"; the entries not addressed to the number
        // are removed from the returned list.
        List<String> sms = backend.sms();
        // The colon keeps numbers apart: the prefix "31600000001:" does not match a text that
        // begins "31600000010:".
        sms.removeIf(text -> !text.startsWith(number + ":"));
        return sms;
    }
}
