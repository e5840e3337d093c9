/*
 * Runs the sign-up screen where the user chooses a password, pattern or fingerprint lock for the
 * app. onCreate sets the language and layout, hides the action bar, opens the database, publishes
 * the static instance, wires the three buttons and starts loading installed applications in the
 * background. The password and pattern buttons launch their setup screens for a result.
 * onActivityResult then stores the outcome through PInfoData preferences and DatabseFunc: a
 * password leads to HomeDataActivity, and a pattern leads to SavePwdActivity to add a password.
 * The fingerprint button only checks hardware and enrolment before starting its own setup screen.
 */
package com.solvania.pgsecureapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgpattern.utils.AlpSettings;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.fingerprintdata.FingerPrintDataUtils;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;

import java.util.ArrayList;

public class SignUPwdActivity extends AppCompatActivity {
    /**
     * Static handle set in onCreate so other screens can reach this activity through getInstance;
     * it stays null until the first onCreate and is overwritten by each new instance.
     */
    public static SignUPwdActivity registerPasswordActivity = null;
    ////////////////////////////////////////////////create password / pattern request codes
    private static final int REQ_CREATE_PASSWORD = 650;
    /**
     * Together with REQ_CREATE_PASSWORD, this code tells onActivityResult which setup screen
     * returned; the two values only need to differ from each other.
     */
    private static final int REQ_CREATE_PATTERN = 0x2130;
    private static final String tag = "RegisterPasswordActivity";
    ////////////////////title of app
    private ActionBar mActionUpBar;
    ////////Image Buttons///////////////////////
    private ImageButton mBtnFinger,
            mBtnPattern,
            mBtnPassword;
    //////////////pattern code save
    private char[] savedListPattern;
    /**
     * this method return the instance of object of activity act like singletone class
     *
     * @return SignUPwdActivity
     */
    public static SignUPwdActivity getInstance() {
        // Returns null if no instance has been created yet.
        return registerPasswordActivity;
    }

    ////////////////////////on create method

    /**
     * Method is called on creating the view of activity
     *
     * @param savedInstanceState
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The language is set before the layout is inflated, ahead of any string lookup on this
        // screen.
        GlobleMethodInfo.setLanguage(SignUPwdActivity.this);
        setContentView(R.layout.activity_sign_up);
        setUpActionBar();
        // The database is opened before any button can be pressed, since the result handlers write
        // to it through DatabseFunc.
        DatabseFunc.openDatabase(this);
        registerPasswordActivity = SignUPwdActivity.this;
        LogCatData.e(tag, "onCreate");
        // Must follow setContentView, because initGlobalData finds the buttons with findViewById,
        // which returns null without the layout.
        initGlobalData();
        // Starts reading the installed-application list off the UI thread; this activity does not
        // keep the result.
        new GetApplicationList(this).execute();
    }

    /**
     * its a class which get implements application list from the phone storage
     */
    public class GetApplicationList extends AsyncTask<Void, Void, ArrayList<AppliDetailsData>> {

        /**
         * The activity itself is passed in, so the task holds it until the background work ends.
         */
        Context mContext;

        public GetApplicationList(Context mContext) {
            this.mContext = mContext;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppliDetailsData> doInBackground(Void... params) {
            try {
                // Any failure while reading the applications yields null instead of an exception
                // on the background thread.
                return AppliDetailsData.getApplicationsList(mContext, 0);
            } catch (Exception exception) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<AppliDetailsData> result) {
            // Receives the list or null and only defers to the superclass.
            super.onPostExecute(result);
        }
    }

    /**
     * Method used to save the perference data into the localstorage of pgSecure
     *
     * @param mPassword
     * @param type
     */
    public void savePasswordPreferences(String mPassword,
                                      int type) {
        // Full first-time setup. Besides the secret and its type, it records this app's package as
        // LastPackage and sets Attempts to "3". It also writes the lock entry for the app's own
        // package with DID_NOT_SHOW_LOCK and zeroes LastTime.
        PInfoData.setStringPrefs("LastPackage",
                this,
                GlobleMethodInfo.getPackageName(this));
        PInfoData.setStringPrefs("locker", this, mPassword);
        PInfoData.setIntegerPref("Type", this, type);
        PInfoData.setStringPrefs("Attempts",
                this,
                "3");
        DatabseFunc.saveDefaultDataLock("AppLocker", GlobleMethodInfo.getPackageName(this), AppliDetailsData.DID_NOT_SHOW_LOCK);

        PInfoData.setLongPref("LastTime", this, 0L);
    }

    /**
     * setter methods for saving the perference data in the local storage
     *
     * @param mPassword
     * @param type
     */
    public void savePreferenceData(String mPassword, int type) {
        // Writes only the secret under "locker" and its Type, without the resets done by
        // savePasswordPreferences; the pattern path uses it before continuing in SavePwdActivity.
        PInfoData.setStringPrefs("locker", this, mPassword);
        PInfoData.setIntegerPref("Type", this, type);
    }

    /**
     * set up the action bar not visible
     */
    public void setUpActionBar() {
        try {
            // If getSupportActionBar returns null, the next call throws, and the empty catch lets
            // the screen continue without an action bar.
            mActionUpBar = getSupportActionBar();
            mActionUpBar.setDisplayShowTitleEnabled(false);
            mActionUpBar.setDisplayUseLogoEnabled(true);
            mActionUpBar.hide();

        } catch (Exception e) {

        }
    }

    /**
     * method which initialise global values of the class
     */
    public void initGlobalData() {
        mBtnFinger = (ImageButton) findViewById(R.id.img_btnn_finger);
        mBtnPattern = (ImageButton) findViewById(R.id.img_btn_pattern);
        mBtnPassword = (ImageButton) findViewById(R.id.img_btn_pwd);
        // The fingerprint permission is requested, with request code 1, only when it is not
        // granted and no rationale is due.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.USE_FINGERPRINT)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.USE_FINGERPRINT},
                        1);
            }
        }
        // Pattern auto-save is switched on before the pattern button can launch
        // LockPatternActivity.
        AlpSettings.Security.setAutoSavePattern(this, true);
        setClickListener();
    }

    /**
     * setter methods of click litser to the sign up controles
     */
    public void setClickListener() {
        mBtnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password setup is started for a result so that REQ_CREATE_PASSWORD can route its
                // outcome back.
                Intent intent = new Intent(SignUPwdActivity.this, SavePwdActivity.class);
                startActivityForResult(intent, REQ_CREATE_PASSWORD);
            }
        });
        mBtnFinger.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // Hardware support is checked first, then enrolment; each failure shows its own
                // toast and launches nothing. Fingerprint setup is started without a result, so
                // onActivityResult never sees it.
                if (FingerPrintDataUtils.isFingerPrintAvailable(SignUPwdActivity.this)) {
                    if (FingerPrintDataUtils.hasFingerPrintEnrolled(SignUPwdActivity.this)) {
                        Intent intentSave = new Intent(SignUPwdActivity.this,
                                FingerPrintDataSetupActivity.class);
                        startActivity(intentSave);
                    } else {
                        Toast.makeText(SignUPwdActivity.this, ""
                                + getString(R.string.fingerprint_enroll_from_settings),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SignUPwdActivity.this, ""
                                    + getString(R.string.fingerprint_not_support),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBtnPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CREATE_PATTERN asks LockPatternActivity to record a new pattern; on
                // success, its characters come back in EXTRA_PATTERN.
                Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                        SignUPwdActivity.this, LockPatternActivity.class);
                startActivityForResult(intent, REQ_CREATE_PATTERN);
            }
        });

    }

    /**
     * @param requestCode means What is request from the user , depends on what function we need to be called
     * @param resultCode  means What is happening on requested , depends on we have called
     * @param data        means switch to which function of the app we have called or selected
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CREATE_PASSWORD:
                if (resultCode == RESULT_OK) {
                    // The password is read back from the "locker" preference rather than from the
                    // returned Intent. It is then saved again with type 0 and written to the
                    // database for this app's package, after which the user is sent Home and this
                    // screen closes.
                    String passwordSaved = PInfoData.getStrPrefs("locker",
                            SignUPwdActivity.this);
                    savePasswordPreferences(passwordSaved, 0);
                    DatabseFunc.setPassword("AppLocker",
                            GlobleMethodInfo.getPackageName(this),
                            passwordSaved,
                            2);
                    startActivity(new Intent(this, HomeDataActivity.class));
                    finish();

                }
                // Result code 20 is an outcome separate from RESULT_OK and only shows a toast.
                if (resultCode == 20) {
                    Toast.makeText(this, "here it must to present forget password", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQ_CREATE_PATTERN:
                if (resultCode == RESULT_OK) {
                    savedListPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    // Each character is followed by a space, so a pattern of '1','2','3' is stored
                    // as "1 2 3 ", keeping the final space.
                    String patternSave = "";
                    for (int index = 0; index < savedListPattern.length; index++) {
                        patternSave += savedListPattern[index] + " ";
                    }
                    // Type 1 marks a pattern. The user is then sent to SavePwdActivity with
                    // CreatePassword set to true to also choose a password, and this screen
                    // closes.
                    savePreferenceData(patternSave, 1);
                    Intent intentPwd = new Intent(this, SavePwdActivity.class);
                    intentPwd.putExtra("CreatePassword", true);
                    startActivity(intentPwd);
                    finish();
                }
                break;
            default:
        }
        // The superclass call runs for every request code, including unknown ones that fall
        // through default.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
