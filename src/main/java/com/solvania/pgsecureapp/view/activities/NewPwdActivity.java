/*
 * Shows a numeric keypad that checks a typed PIN against a stored secret and, on a match, records
 * the unlock and opens the guarded app named in the intent. onCreate reads the intent extras and
 * opens the database. It then sets up the keypad, first starting LockPatternActivity when the
 * stored type is 1 and no Forget_password extra is present; that pattern result comes back through
 * onActivityResult. Every keypad press goes through buttnClick to setEditStringText, which
 * compares the whole entry after each digit, so there is no confirm button. The reset link sends
 * the recovery e-mail and the current secret to a remote restore endpoint through RestPasswordAPI,
 * which shares the progress dialog field pd with onDestroy.
 */
package com.solvania.pgsecureapp.view.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.JsonDataParser;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPwdActivity extends AppCompatActivity {

    private static final String tag = "PasswordActivityNew";

    /**
     * Static handle to the live instance, returned by getInstance; onDestroy clears it only while
     * it still points at this instance, so destroying an older instance cannot wipe a newer one.
     */
    public static NewPwdActivity passwordActivity;
    private RelativeLayout mLayoutMain;
    private Button mButtonErase;
    private TextView mTextViewResetPassword;
    /**
     * Digits typed so far. initGlobalData resets it to empty, and the erase buttons trim it one
     * character at a time.
     */
    private String mPassword = "";
    private ProgressDialog pd;
    private EditText edittextPassword;
    /**
     * Package of the app being guarded, read from the protectedpackagename extra in
     * getIntentDataValue.
     */
    private String packageName;
    /**
     * Request code checked in onActivityResult; PatternDataActivity uses the same value for its
     * own pattern request.
     */
    private static final int REQ_ENTER_PATTERN = 894;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        GlobleMethodInfo.setLanguage(NewPwdActivity.this);
        setContentView(R.layout.activity_pword_new);
        passwordActivity = NewPwdActivity.this;

        mLayoutMain = findViewById(R.id.ln_main);

        // Animates mLayoutMain, so the findViewById above has to run first.
        runFadeInAnimation();
        // Fills packageName before any later branch or keypad match uses it.
        getIntentDataValue();

        try {
            DatabseFunc.openDatabase(NewPwdActivity.this);
        } catch (Exception e) {
        }

        // Stored lock type. A value of 1 selects the pattern path, and savePwdPreferences writes 0
        // after a PIN match.
        int passwordType = PInfoData.getIntegerPref("Type", NewPwdActivity.this);
        // The forget-password path always uses the keypad, even when the stored type is 1, so a
        // user sent here after failing the pattern enters the backup PIN.
        if (getIntent().hasExtra("Forget_password")) {
            initGlobalData();
        } else if (passwordType == 1) {
            Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                    null, NewPwdActivity.this, LockPatternActivity.class);
            startActivityForResult(intent, REQ_ENTER_PATTERN);
            // The keypad is still wired up beneath the pattern screen, so it is ready if that
            // screen returns without this activity finishing.
            initGlobalData();
        } else {
            initGlobalData();
        }

        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception e) {
        }
    }

    /**
     * Appends one digit and compares the whole entry with the stored secret after every press. For
     * example, with a stored 1234, the presses 1, 2 and 3 do not match, and the fourth press makes
     * mPassword 1234 and triggers the unlock. The secret is backuppassword on the forget-password
     * path and locker otherwise.
     */
    public void setEditStringText(String number) {
        mPassword = mPassword + number;
        edittextPassword.setText(mPassword + "");
        // Keeps the cursor after the latest digit.
        edittextPassword.setSelection(edittextPassword.getText().length());
        String pwd = "";
        if (getIntent().hasExtra("Forget_password")) {
            pwd = PInfoData.getStrPrefs("backuppassword", NewPwdActivity.this);
        } else {
            pwd = PInfoData.getStrPrefs("locker", NewPwdActivity.this);
        }
        if (pwd.equals(mPassword)) {
            // Saving with type 0 switches the stored lock type to PIN. On the forget-password
            // path, the matched backup password also becomes the locker value.
            savePwdPreferences(pwd, 0);
            DatabseFunc.setPassword("Phone Gaurd Smart", GlobleMethodInfo.getPackageName(NewPwdActivity.this), pwd, 2);
            GlobleMethodInfo.saveSecureDone(NewPwdActivity.this, true);

            // Another app is relaunched only when the guarded package is not this app; for this
            // app itself, finishing is enough.
            if (!packageName.equals(GlobleMethodInfo.getPackageName(NewPwdActivity.this))) {
                Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            // Sets the shared HomeDataActivity flag before finishing, as PatternDataActivity also
            // does after a pattern match.
            HomeDataActivity.isPatternLock = true;
            this.finish();


        }

    }

    /**
     * Records a successful unlock: the guarded package, the secret and its type, an attempt count
     * reset to 3, and the unlock time in whole seconds. For example, 5,500 ms is stored as 5.
     */
    public void savePwdPreferences(String pass, int type) {
        long dateTime = System.currentTimeMillis();
        long unixTime = TimeUnit.MILLISECONDS.toSeconds(dateTime);
        PInfoData.setStringPrefs("LastPackage", NewPwdActivity.this, packageName);
        PInfoData.setStringPrefs("locker", NewPwdActivity.this, pass);
        PInfoData.setIntegerPref("Type", NewPwdActivity.this, type);
        // Attempts is stored as the string 3, not as an integer.
        PInfoData.setStringPrefs("Attempts", NewPwdActivity.this, "3");
        DatabseFunc.saveDefaultDataLock("Phone Guard Secure", GlobleMethodInfo.getPackageName(NewPwdActivity.this), AppliDetailsData.DID_NOT_SHOW_LOCK);
        PInfoData.setLongPref("LastTime", NewPwdActivity.this, unixTime);
    }

    /**
     * Single onClick handler for the keypad. btn_erase, button_v and btn_x each drop the last
     * digit, and each digit button passes its digit to setEditStringText. An empty entry is left
     * as it is, so deleteLastChar is only called with at least one character.
     */
    public void buttnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_erase:
                if (!mPassword.equals("")) {
                    mPassword = deleteLastChar(mPassword);
                    edittextPassword.setText(mPassword + "");
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;
            case R.id.button_v:
                if (!mPassword.equals("")) {
                    mPassword = deleteLastChar(mPassword);
                    edittextPassword.setText(mPassword + "");
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }

                break;
            case R.id.btn_one:
                setEditStringText("1");
                break;
            case R.id.btn_two:
                setEditStringText("2");
                break;
            case R.id.btn_three:
                setEditStringText("3");
                break;
            case R.id.btn_four:
                setEditStringText("4");
                break;
            case R.id.btn_five:
                setEditStringText("5");
                break;
            case R.id.btn_six:
                setEditStringText("6");
                break;
            case R.id.btn_sevan:
                setEditStringText("7");
                break;
            case R.id.btn_eight:
                setEditStringText("8");
                break;
            case R.id.btn_nine:
                setEditStringText("9");
                break;
            case R.id.btnn_zero:
                setEditStringText("0");
                break;
            case R.id.btn_x:
                if (!mPassword.equals("")) {
                    mPassword = deleteLastChar(mPassword);
                    edittextPassword.setText(mPassword + "");
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Caller must pass a non-empty string; for abc it returns ab.
     */
    private static String deleteLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * Sends the user to the launcher without finishing this activity, so the lock screen stays in
     * its task behind the home screen.
     */
    private void launchHomeScreen() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static NewPwdActivity getInstance() {
        return passwordActivity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    /**
     * When the guarded package is another app, finishes each of the seven tracked screens of this
     * app whose static instance is still alive. Any exception is swallowed, so a failure before
     * the assignment leaves packageName unset.
     */
    private void getIntentDataValue() {
        LogCatData.e(tag, "getIntentValue");
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("protectedpackagename")) {
                packageName = intent.getStringExtra("protectedpackagename");
                LogCatData.e(tag, "getIntentValue" + packageName);
                if (!packageName.equals(GlobleMethodInfo.getPackageName(NewPwdActivity.this))) {
                    HomeDataActivity homeActivity = HomeDataActivity.getInstance();
                    if (homeActivity != null)
                        homeActivity.finish();
                    SplashInfoActivity splash = SplashInfoActivity.getInstance();
                    if (splash != null)
                        splash.finish();
                    AddProfileInfoLockActivity addprofile = AddProfileInfoLockActivity.getInstance();
                    if (addprofile != null)
                        addprofile.finish();
                    TimeLockInfoActivity timeLockActivity = TimeLockInfoActivity.getInstance();
                    if (timeLockActivity != null)
                        timeLockActivity.finish();
                    RemoteDataAccessActivity rdaActivity = RemoteDataAccessActivity.getInstance();
                    if (rdaActivity != null)
                        rdaActivity.finish();
                    SettingInfoActivity settingActivity = SettingInfoActivity.getInstance();
                    if (settingActivity != null)
                        settingActivity.finish();
                    ShakeHandleActivity shakeActivity = ShakeHandleActivity.getInstance();
                    if (shakeActivity != null)
                        shakeActivity.finish();

                }
            }

        } catch (Exception e) {

        }
    }

    private void runFadeInAnimation() {
        Animation fadeIn = AnimationUtils.loadAnimation(NewPwdActivity.this, R.anim.ani_fade_in_side);
        fadeIn.reset();
        mLayoutMain.clearAnimation();
        mLayoutMain.startAnimation(fadeIn);

    }

    /**
     * Binds the views and listeners. It also clears mPassword, so calling it again discards any
     * digits already typed.
     */
    private void initGlobalData() {
        mButtonErase = findViewById(R.id.btn_erase);
        mTextViewResetPassword = findViewById(R.id.text_forgetpassword);
        edittextPassword = findViewById(R.id.editt_password);
        mPassword = "";
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        edittextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The erase button is visible only while the field holds text.
                boolean isContainTxt = (edittextPassword.getText().toString().length() > 0) ? true : false;
                mButtonErase.setVisibility((isContainTxt) ? View.VISIBLE : View.INVISIBLE);

            }
        });
        edittextPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field hides the soft keyboard, so digits come only from the
                // on-screen keypad.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        mTextViewResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, sends the recovery e-mail with the secret chosen by type: type 0 sends
                // locker, and any other type sends backuppassword. Offline, an alert is shown
                // instead.
                if (GlobleMethodInfo.isUserOnline(NewPwdActivity.this)) {
                    DatabseFunc.openDatabase(NewPwdActivity.this);
                    String pwd = "";
                    int passwordType = PInfoData.getIntegerPref("Type", NewPwdActivity.this);
                    if (passwordType == 0) {
                        pwd = PInfoData.getStrPrefs("locker", NewPwdActivity.this);
                    } else {
                        pwd = PInfoData.getStrPrefs("backuppassword", NewPwdActivity.this);
                    }
                    new RestPasswordAPI().execute(PInfoData.getStrPrefs("recoverEmail", NewPwdActivity.this), pwd);
                } else {
                    GeneralParams.alertDialog(NewPwdActivity.this,
                            getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * The null and isShowing checks let both onDestroy and onPostExecute call this whether or not
     * a dialog was created.
     */
    private void dismissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (passwordActivity == this)
            passwordActivity = null;
        super.onDestroy();
    }


    /**
     * Background task that takes the recovery e-mail and the PIN as its two parameters. It shows a
     * blocking dialog, posts the request, and then reports only an error or a missing response. A
     * reply without an Error key shows nothing.
     */
    public class RestPasswordAPI extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

            try {
                // pd is the activity's field, so onDestroy can still dismiss it if the activity
                // goes away before the task ends.
                pd = new ProgressDialog(NewPwdActivity.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            try {
                // the e-mail is encoded so it cannot alter the query string; the PIN goes in the request body
                String email = params[0] == null ? null : URLEncoder.encode(params[0], "UTF-8");
                // Language, organic, premium, device and advertising identifiers, model and flow
                // name all go in the query string beside the encoded e-mail.
                String base_url = "https://restore-api.example/phoneguard/Apis/restorepincode?apisource=0&packageid=com.solvania.pgsecureapp&platformId=1&email="
                        + email + "&version=2&language=" + GlobleMethodInfo.getLanguage(NewPwdActivity.this) + "&isOrganic=" + GlobleMethodInfo.isOrganic(NewPwdActivity.this) + "&isPremium=" + GlobleMethodInfo.isUsersPremium(NewPwdActivity.this) + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(NewPwdActivity.this) + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(NewPwdActivity.this) + "&gpsAdid=" + GlobleMethodInfo.getAdverID(NewPwdActivity.this)+ "&model="+GlobleMethodInfo.getModel()+"&flowName="+GlobleMethodInfo.getGuardName(NewPwdActivity.this);

                JsonDataParser jsonParser = new JsonDataParser(NewPwdActivity.this);
                ContentValues values = new ContentValues();
                // The PIN travels as a form value in the POST body.
                values.put("pincode", params[1]);
                LogCatData.e(tag, "url :" + base_url);
                json = jsonParser.getJSONFromUrl(base_url, JsonDataParser.POST, values, null);

            } catch (Exception e) {
                // Any exception leaves json null, which onPostExecute reports with the generic
                // try-later alert.
                json = null;
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                dismissProgressDialog();
            } catch (Exception e) {

            }

            try {
                if (json != null) {

                    // An Error key marks a failure. The message is read from Result, and if Result
                    // is absent the alert shows an empty message.
                    if (json.has("Error")) {
                        String errorMsg = "";
                        try {
                            errorMsg = json.getString("Result");

                        } catch (JSONException e) {
                            LogCatData.e(tag, "JSONException: " + e.toString());
                        }
                        GeneralParams.alertDialog(NewPwdActivity.this, errorMsg);
                    }

                } else {
                    GeneralParams.alertDialog(NewPwdActivity.this,
                            getString(R.string.problem_try_later));
                }

            } catch (Exception e) {
                LogCatData.e(tag, "JSONException: " + e.toString());
            }

            super.onPostExecute(json);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen instead of closing the lock and is consumed by returning
        // true. Every other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            launchHomeScreen();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the pattern screen started in onCreate. On a match, calls changeShowedLock with 0
     * for the guarded package and closes this screen. On cancel, the user is sent home. On a
     * failure reporting 3 retries, only a toast is shown and the keypad stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQ_ENTER_PATTERN: {
                switch (resultCode) {
                    case RESULT_OK:
                        DatabseFunc.changeShowedLock(packageName, 0);
                        this.finish();
                        break;
                    case RESULT_CANCELED:
                        launchHomeScreen();
                        break;

                    // pattern comparison failed
                    case LockPatternActivity.RESULT_FAILED:
                        // The retry count defaults to 0 when the extra is missing, so only an
                        // explicit count of 3 shows the toast.
                        int totalCount = data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0);
                        if (totalCount == 3) {
                            Toast.makeText(NewPwdActivity.this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

}
