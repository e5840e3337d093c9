/*
 * Runs one fingerprint scan for the lock screen or for fingerprint setup, turning the framework's
 * authentication callbacks into status text, icon changes and toasts. startAuth begins a scan with
 * a fresh CancellationSignal, and stopAuth sets selfCancelled so the error caused by its cancel is
 * ignored. Success and error results reach the owning screen's Callback only after a short delay,
 * so the status text is seen first. After a lockout, a 30-second countdown ends by asking the
 * activity chosen by isSetUp to scan again.
 */
package com.solvania.pgsecureapp.fingerprintdata;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataActivity;
import com.solvania.pgsecureapp.view.activities.FingerPrintDataSetupActivity;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintDataHandler extends FingerprintManager.AuthenticationCallback {

    private final Callback mCallback;
    private Context appContext;
    private CancellationSignal cancellationSignal;

    private FingerprintManager.CryptoObject cryptoObject;

    private FingerprintManager manager;

    private final TextView mErrorTextView;
    private final ImageView mIcon;

    /**
     * With 0 the lockout countdown restarts scanning through FingerPrintDataActivity, with 1
     * through FingerPrintDataSetupActivity, and with any other value it restarts nothing.
     */
    private int isSetUp;

    /**
     * Set by stopAuth and cleared by each startAuth; while it is true, onAuthenticationError
     * returns at once.
     */
    private boolean selfCancelled;

    public FingerPrintDataHandler(Context mContext, Callback callback,final ImageView icon, TextView errorTextView,int from ) {
          appContext=mContext;
          mCallback=callback;
          mIcon=icon;
          mErrorTextView=errorTextView;
        isSetUp=from;


    }

    /**
     * Delays before the Callback runs, posted on the icon view: 1.6 s after an error and 1.3 s
     * after a success.
     */
    static final long ERROR_TIMEOUT_MILLIS = 1600;
    static final long SUCCESS_DELAY_MILLIS = 1300;

/**
 * Restores the accent colour, the setup prompt and the normal icon; onAuthenticationSucceeded
 * removes any pending post of it from the text view.
 */
Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {

            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.accent, null));
            mErrorTextView.setText( R.string.fingerprint_setup_msg);
            mIcon.setImageResource(R.drawable.icon_finger_print);
        }
    };



    @TargetApi(Build.VERSION_CODES.M)
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        this.manager = manager;
        this.cryptoObject = cryptoObject;

        // A CancellationSignal stays cancelled once cancelled, so each scan gets a new one. It is
        // made before the permission check, and without USE_FINGERPRINT no scan starts and no
        // callback arrives.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Cancels the authentication that startAuth began, when the screen is left or scanning starts
     * again. The error that the cancel brings is not shown.
     */
    public void stopAuth() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(final int errorCode, CharSequence errString) {
        if (selfCancelled) {
            return;
        }
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.bg_footer, null));

        // Every error code but that of a stopAuth cancel reaches the callback after
        // ERROR_TIMEOUT_MILLIS, lockout included.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onErrorMethod(errorCode);
            }
        }, ERROR_TIMEOUT_MILLIS);
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            mErrorTextView.setText(R.string.too_many_attemps);

            // lockout countdown of 30 seconds, updated every second
            new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Integer division turns the remaining milliseconds into whole seconds, so
                    // 12400 ms left shows 12 between the two strings.
                    mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.too_many_attemps) + millisUntilFinished / 1000 +mErrorTextView.getResources().getString(R.string.seconds));

                }

                public void onFinish() {
                    mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.try_again));
                    // The restart runs only when getInstance returns an activity for the matching
                    // isSetUp value.
                    if (isSetUp==0&&FingerPrintDataActivity.getInstance()!=null){
                        FingerPrintDataActivity.getInstance().fingerPrintSetup();
                    }
                    if (isSetUp==1&&FingerPrintDataSetupActivity.getInstance()!=null){
                        FingerPrintDataSetupActivity.getInstance().fingerPrintSetup();
                    }

                }
            }.start();
        }


    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        // The pressed icon, the success text and the toast are shown at once, and the Callback
        // runs only after SUCCESS_DELAY_MILLIS.
        mIcon.setImageResource(R.drawable.icon_finger_print_press);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.accent, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));

        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticatedMethod();
            }
        }, SUCCESS_DELAY_MILLIS);
        Toast.makeText(
                appContext,
                R.string.authentication_secceed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that was read but not matched only shows a toast; the text, the icon and the
        // Callback are left as they are.
        Toast.makeText(
                appContext,
                R.string.authentication_failed,
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // The framework's help text is appended to the app's own prefix and shown for the long
        // toast duration.
        Toast.makeText(
                appContext,
                appContext.getString(R.string.authentication_help)+ helpString,
                Toast.LENGTH_LONG).show();
    }
    /**
     * Implemented by the screen that owns the scan. onErrorMethod receives the framework error
     * code and onAuthenticatedMethod runs after a match, each after its delay.
     */
    public interface Callback {

      void  onErrorMethod(final int errorCode);


      void onAuthenticatedMethod();

}

}
