/*
 * Drives the fingerprint screens through Robolectric's shadow fingerprint manager: setup from
 * sign-up, unlocking a protected app, and the errors shown for a missing sensor or a missing
 * enrolled finger. fingerprintPhone prepares the device with the keystore provider, sensor
 * hardware, one enrolled finger and the permission. fingerprintLockFor builds on it to open the
 * lock for a package, and sensor() gives each test the shadow it uses to script touches.
 * freshPhone runs before every test to reset the process and the static lock-mode flags the
 * activities share.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.stubs.DeviceKeyStoreProvider;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataActivity;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataSetupActivity;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.SignUPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;
import java.time.Duration;

/** The fingerprint lock: setting it up with a touch and unlocking a protected app with one. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLockTest {

    /**
     * Initialised when JUnit creates the test instance, which happens before freshPhone runs.
     */
    private final Context context = TestDevice.context();

    @Before
    public void freshPhone() {
        TestDevice.newProcess();
        // These static flags on the activities survive from one test to the next in the same JVM,
        // so each is set back to false here.
        HomeDataActivity.isPatternLock = false;
        FingerPrintDataActivity.isChangeLock = false;
        FingerPrintDataSetupActivity.isChangeLock = false;
    }

    @Test
    public void setFingerprintLock() {
        fingerprintPhone();
        Activity signUp = TestDevice.start(new Intent(context, SignUPwdActivity.class)).get();
        // With a sensor and an enrolled finger present, the finger button on sign-up leads to the
        // setup screen.
        signUp.findViewById(R.id.img_btnn_finger).performClick();
        Activity setup = TestDevice.start(TestDevice.nextStartedActivity(signUp, 2000)).get();
        assertEquals(FingerPrintDataSetupActivity.class, setup.getClass());

        // One successful touch. The main looper is then idled for three seconds of scheduled time
        // so that delayed posts run before the percentage and header are read.
        sensor().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("100 %", ((TextView) setup.findViewById(R.id.textv_percentage)).getText().toString());
        assertEquals(context.getString(R.string.fingerprint_added),
                ((TextView) setup.findViewById(R.id.textv_headr_msg)).getText().toString());
        setup.findViewById(R.id.btn_continue).performClick();
        Intent home = TestDevice.nextStartedActivity(setup, 2000);
        assertEquals(HomeDataActivity.class.getName(), home.getComponent().getClassName());
        // Lock type 2 is what the app stores for fingerprint. PatternLockTest expects 1 for
        // pattern, and LockScreenTriggerTest maps 0 to the password keypad.
        assertEquals(2, PInfoData.getIntegerPref("Type", context));

        // a phone without an enrolled finger is told to add one first
        sensor().setHasEnrolledFingerprints(false);
        // The same sign-up screen is reused. With no enrolled finger, the check now ends in a
        // toast asking the user to enrol.
        signUp.findViewById(R.id.img_btnn_finger).performClick();
        assertEquals(context.getString(R.string.fingerprint_enroll_from_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockWithFingerprint() {
        TestDevice.installApp("com.example.notes", "Notes");
        // Type 2 selects the fingerprint lock for the protected app.
        PInfoData.setIntegerPref("Type", context, 2);
        Activity lock = fingerprintLockFor("com.example.notes");
        sensor().authenticationSucceeds();
        // Idling lets any work posted to the main thread by the success callback run before the
        // launch is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = TestDevice.nextStartedActivity(lock, 2000);
        assertEquals("com.example.notes", opened.getComponent().getPackageName());
        // On success the lock starts the protected app by its package and finishes itself.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void phoneWithoutFingerprintSensor() {
        // Marks the fingerprint system service as unavailable, so the sign-up screen takes its
        // not-supported path.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        Activity signUp = TestDevice.start(new Intent(context, SignUPwdActivity.class)).get();
        signUp.findViewById(R.id.img_btnn_finger).performClick();
        assertEquals(context.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockWithoutEnrolledFingerAsksToEnrolOne() {
        fingerprintPhone();
        sensor().setHasEnrolledFingerprints(false);
        Intent intent = new Intent(context, FingerPrintDataActivity.class);
        intent.putExtra("protectedpackagename", "com.example.notes");
        Activity lock = TestDevice.start(intent).get();
        // Here the error appears in the lock screen's own text view rather than in a toast.
        assertEquals(context.getString(R.string.fingerprint_enroll_from_settings),
                ((TextView) lock.findViewById(R.id.textv_error)).getText().toString());
    }

    @Test
    public void lockListensOnlyWhileShown() {
        fingerprintPhone();
        Intent intent = new Intent(context, FingerPrintDataActivity.class);
        intent.putExtra("protectedpackagename", "com.example.notes");
        ActivityController<? extends Activity> lock = TestDevice.start(intent);
        // While paused the lock is not listening, so the shadow has no authentication in progress
        // and authenticationSucceeds throws IllegalStateException.
        lock.pause();
        assertThrows(IllegalStateException.class, () -> sensor().authenticationSucceeds());
        lock.resume();
        // After resume the lock listens again, and the same call returns without an exception.
        sensor().authenticationSucceeds();
    }

    /** A phone with a fingerprint sensor, one enrolled finger, its keystore and the permission granted. */
    static void fingerprintPhone() {
        // The provider is removed before being added because Security.addProvider does nothing
        // when a provider of the same name is already installed. Without the removal, an instance
        // from an earlier test would stay in place.
        Security.removeProvider(DeviceKeyStoreProvider.NAME);
        Security.addProvider(new DeviceKeyStoreProvider());
        sensor().setIsHardwareDetected(true);
        // One enrolled finger. Tests that need none call setHasEnrolledFingerprints(false)
        // afterwards.
        sensor().setDefaultFingerprints(1);
        // USE_FINGERPRINT is granted on the shadow application so the screens' permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    /** The fingerprint lock shown before a protected app, as the app-lock receiver starts it. */
    static Activity fingerprintLockFor(String packageName) {
        fingerprintPhone();
        Intent lock = new Intent(TestDevice.context(), FingerPrintDataActivity.class);
        lock.putExtra("protectedpackagename", packageName);
        return TestDevice.start(lock).get();
    }

    static ShadowFingerprintManager sensor() {
        // Extracts the shadow behind the context's FingerprintManager, the same service the
        // screens use, so scripted touches reach them.
        return Shadow.extract(TestDevice.context().getSystemService(FingerprintManager.class));
    }
}
