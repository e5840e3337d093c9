/*
 * Verifies a phone number with a one-time code and then logs the user in. The number comes from an
 * intent extra, the saved phone number or the text field; GetOTP asks the server to send a code,
 * VerifyOTP checks the typed code, and on success it starts Login, which posts the saved password
 * and stores the number. The activity field phoneNumber, mContext and the two layouts are shared
 * by the click listeners and the three tasks. onCreate has to set mContext and build the handler
 * and input manager before initGlobalData runs, because that method can start GetOTP at once. Each
 * send or resend starts a 30-second countdown that keeps the resend button disabled until it ends.
 */
package com.solvania.pgsecureapp.view.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.JsonDataParser;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The two Google API callback interfaces are implemented because setUpHintNumber registers this
 * activity as both the connection listener and the failure listener; all three callbacks are
 * empty.
 */
public class OneTimeInfoActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private LinearLayout mLayoutSendVerification, mLayoutVerify;
    private TextView mTimeCounter, mTextViewEnterVerificationText, mTextViewWrongNumber;
    private Button mButtonVerify, mButtonSend, mButtonReSend;
    private EditText mEditTextPhoneNumber, mEditTextCode;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code matched in onActivityResult to recognise the phone-number hint result.
     */
    private static final int REQUEST_HINT_PHONE = 1987;
    /**
     * Both handler and manager are created in setUpHintNumber, so showKeyboard works only after
     * that call.
     */
    private Handler handler;
    private InputMethodManager manager;
    /**
     * Delay in milliseconds before showKeyboard focuses the field and shows the soft input.
     */
    static final int POST_DELAY = 250;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance that is destroyed after a newer one was created leaves the
     * newer reference in place.
     */
    public static OneTimeInfoActivity sOneTimeActivity;
    /**
     * Tab type taken from the "tab_type" extra, 0 when absent, and passed on when the wrong-number
     * link restarts the activity.
     */
    public int mReturn = 0;
    /**
     * Number chosen by intent extra or by the Send button; Resend and Verify use it before falling
     * back to the text field. VerifyOTP declares its own field with the same name.
     */
    public String phoneNumber;
    private Context mContext;
    private String tag = "OneTimeActivity";

    /**
     * Returns null when no instance is alive or after the current one is destroyed.
     */
    public static OneTimeInfoActivity getInstance() {
        return sOneTimeActivity;
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the encoder never receives
     * null; UTF-8 is always supported, so the fallback to raw text should not occur. Example: "+1
     * 555" becomes "%2B1+555".
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale is applied before setContentView so the layout inflates with strings for
            // the saved language.
            setLocaleData();
            setContentView(R.layout.activity_verification_code);
            sOneTimeActivity = this;
            // Must be set before initGlobalData, because GetOTP and VerifyOTP build their progress
            // dialogs from mContext.
            mContext = OneTimeInfoActivity.this;

            setUpActionBar();
            setUpHintNumber();
            initGlobalData();


            // An "otp" extra verifies at once against the saved phone number, not the field, after
            // initGlobalData may already have started GetOTP.
            if (getIntent().hasExtra("otp")) {
                new VerifyOTP().execute(GlobleMethodInfo.getPhoneNo(mContext), getIntent().getExtras().getString("otp"));
            }
            if (getIntent().hasExtra("tab_type")) {
                // Read after initGlobalData, but the wrong-number listener reads mReturn only when
                // clicked, so it sees this value.
                mReturn = getIntent().getIntExtra("tab_type", 0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if it still refers to this instance.
        if (sOneTimeActivity == this)
            sOneTimeActivity = null;
        super.onDestroy();
    }

    /**
     * A non-empty saved language becomes the default locale and updates the base context's
     * resources; with no saved language, the current default locale string is saved so later
     * launches find one. Any exception is swallowed so a locale problem does not stop creation.
     */
    private void setLocaleData() {
        try {
            String myLanguage = GlobleMethodInfo.getLanguage(this);
            LogCatData.e(tag, "setLocale: language: " + myLanguage);
            if (null != myLanguage && myLanguage.length() > 0) {
                Locale locale2 = new Locale(myLanguage);
                Locale.setDefault(locale2);
                Configuration configuration = new Configuration();
                configuration.locale = locale2;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
            } else {
                GlobleMethodInfo.saveLanguage(this, Locale.getDefault().toString());
            }
        } catch (Exception e) {

        }

    }

    /**
     * Hides the up and home affordance, so the home branch in onOptionsItemSelected is reached
     * only if another part of the app shows it again.
     */
    public void setUpActionBar() {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
     * reports failures to onConnectionFailed. The handler is created on the main thread, so the
     * runnables posted by showKeyboard run there.
     */
    public void setUpHintNumber() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(OneTimeInfoActivity.this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        handler = new Handler();
        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    /**
     * Reads the phone extra, binds the views, chooses which of the two layouts shows, and wires
     * the four click listeners.
     */
    private void initGlobalData() {
        try {
            // Leaves phoneNumber null when the extra is missing; Resend and Verify then fall back
            // to the field text.
            if (getIntent().hasExtra("phonenumber")) {
                phoneNumber = getIntent().getStringExtra("phonenumber");
            }
        } catch (Exception ex) {

        }
        mLayoutSendVerification = (LinearLayout) findViewById(R.id.ln_send_verification);
        mLayoutVerify = (LinearLayout) findViewById(R.id.ln_onVerification);
        mTimeCounter = (TextView) findViewById(R.id.textv_time_counter);
        mTextViewEnterVerificationText = (TextView) findViewById(R.id.textv_enter_verification);
        mTextViewWrongNumber = (TextView) findViewById(R.id.textv_wrong_no);
        mEditTextPhoneNumber = (EditText) findViewById(R.id.editt_phoneNo);
        mEditTextCode = (EditText) findViewById(R.id.editt_code);
        mButtonVerify = (Button) findViewById(R.id.btn_verify);
        mButtonSend = (Button) findViewById(R.id.btn_ok);
        mButtonReSend = (Button) findViewById(R.id.btn_resend);

        // viewType is a string extra parsed as an integer. Only 1 opens the code-entry layout and
        // sends a code right away. Any other number, a non-numeric string, or a null extra
        // (parseInt throws and the catch handles it) shows the number-entry layout.
        if (getIntent().hasExtra("viewType")) {
            try {
                if (Integer.parseInt(getIntent().getStringExtra("viewType")) == 1) {
                    try {
                        // A number from the intent is preferred; otherwise the saved number is put
                        // into the field and sent from there.
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            mEditTextPhoneNumber.setText(phoneNumber);
                            new GetOTP().execute(phoneNumber);
                        } else {
                            mEditTextPhoneNumber.setText(GlobleMethodInfo.getPhoneNo(mContext));
                            new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                        }
                    } catch (Exception ex) {

                    }
                    mLayoutSendVerification.setVisibility(View.GONE);
                    mLayoutVerify.setVisibility(View.VISIBLE);
                    // Uses the field text, which both branches above have just filled in.
                    mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " " + mEditTextPhoneNumber.getText().toString() + " .");
                    // Runs 30 seconds with one-second ticks. onTick pads one-digit seconds, so 9
                    // shows "00:09" and 25 shows "00:25". Resend stays disabled on every tick and
                    // is enabled again in onFinish.
                    new CountDownTimer(30000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            if (millisUntilFinished / 1000 < 10)
                                mTimeCounter.setText("00:0" + millisUntilFinished / 1000);
                            else {
                                mTimeCounter.setText("00:" + millisUntilFinished / 1000);
                            }
                            mButtonReSend.setEnabled(false);
                        }

                        public void onFinish() {
                            mTimeCounter.setText("");
                            mButtonReSend.setEnabled(true);

                        }
                    }.start();

                } else {
                    mLayoutSendVerification.setVisibility(View.VISIBLE);
                    mLayoutVerify.setVisibility(View.GONE);

                }
            } catch (Exception ex) {
                mLayoutSendVerification.setVisibility(View.VISIBLE);
                mLayoutVerify.setVisibility(View.GONE);

            }

        } else {
            mLayoutSendVerification.setVisibility(View.VISIBLE);
            mLayoutVerify.setVisibility(View.GONE);
        }
        // Send needs a connection and a non-empty trimmed number. The trimmed number is stored in
        // phoneNumber so Resend and Verify reuse it. The layout switches to code entry only when
        // GetOTP gets Error 0; each click also starts a new countdown.
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleMethodInfo.isUserOnline(OneTimeInfoActivity.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        phoneNumber = mEditTextPhoneNumber.getText().toString().trim();
                        new GetOTP().execute(phoneNumber);
                        new CountDownTimer(30000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                if (millisUntilFinished / 1000 < 10)
                                    mTimeCounter.setText("00:0" + millisUntilFinished / 1000);
                                else {
                                    mTimeCounter.setText("00:" + millisUntilFinished / 1000);
                                }
                                mButtonReSend.setEnabled(false);
                            }

                            public void onFinish() {
                                mTimeCounter.setText("");
                                mButtonReSend.setEnabled(true);

                            }
                        }.start();

                    } else {
                        // With an empty field, the field's hint text is shown as the error
                        // message.
                        mEditTextPhoneNumber.setError("" + mEditTextPhoneNumber.getHint().toString());
                    }
                } else {

                    Toast.makeText(OneTimeInfoActivity.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Resend sends to phoneNumber when it is set, and otherwise to the field's current text,
        // then restarts the 30-second countdown.
        mButtonReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleMethodInfo.isUserOnline(OneTimeInfoActivity.this)) {

                    if (phoneNumber != null && !phoneNumber.isEmpty()) {
                        LogCatData.e(tag, "phone number :" + phoneNumber);

                        new GetOTP().execute(phoneNumber);
                    } else {
                        LogCatData.e(tag, "utlity phone number :" + GlobleMethodInfo.getPhoneNo(mContext));
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                    }

                    new CountDownTimer(30000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            if (millisUntilFinished / 1000 < 10)
                                mTimeCounter.setText("00:0" + millisUntilFinished / 1000);
                            else {
                                mTimeCounter.setText("00:" + millisUntilFinished / 1000);
                            }
                            mButtonReSend.setEnabled(false);
                        }

                        public void onFinish() {
                            mTimeCounter.setText("");
                            mButtonReSend.setEnabled(true);
                        }
                    }.start();
                } else {
                    Toast.makeText(OneTimeInfoActivity.this, "" + getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Verify needs a connection and a non-empty trimmed code; the number comes from
        // phoneNumber, or from the field when phoneNumber is null or empty.
        mButtonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (GlobleMethodInfo.isUserOnline(OneTimeInfoActivity.this)) {
                    if (mEditTextCode.getText().toString().trim().length() > 0) {
                        if (phoneNumber!=null && !phoneNumber.isEmpty()){
                            LogCatData.e(tag, "phonenumber; " + phoneNumber);
                            new VerifyOTP().execute(phoneNumber, mEditTextCode.getText().toString().trim());
                        }else {
                            new VerifyOTP().execute(mEditTextPhoneNumber.getText().toString().trim(), mEditTextCode.getText().toString().trim());

                        }
                    } else {
                        mEditTextCode.setError("" + mEditTextCode.getHint().toString());
                    }
                } else {
                    Toast.makeText(OneTimeInfoActivity.this, "" + getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });
        mEditTextPhoneNumber.setEnabled(true);
        mEditTextPhoneNumber.requestFocus();
        // Starts a fresh copy of this activity without "viewType" or "phonenumber", so it opens on
        // number entry with phoneNumber null. finish() then closes this copy.
        mTextViewWrongNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OneTimeInfoActivity.this, OneTimeInfoActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("tab_type", mReturn);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The delay lets focus and the window settle before the soft keyboard is requested. This needs
     * handler and manager from setUpHintNumber.
     */
    public void showKeyboard(final EditText editText) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }

    /**
     * Hides the keyboard only when the given field is the view that currently has focus.
     */
    public void hideKeyboard(EditText edittext) {
        View focusView = getCurrentFocus();
        if (focusView.equals(edittext)) {
            manager.hideSoftInputFromWindow(
                    focusView.getWindowToken(), 0);
        }
    }

    /**
     * Parameter 0 is the phone number. The request asks the server with Action=OTP to send a code,
     * and the JSON reply carries an integer "Error" and a "Result" message.
     */
    public class GetOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it. Failures while showing it are swallowed so the request still runs.
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Runs off the main thread. MSISDN and language are URL-encoded, while the other
            // values are appended exactly as the helper methods return them.
            JsonDataParser jsonParser = new JsonDataParser(OneTimeInfoActivity.this);
            String language = GlobleMethodInfo.getLanguage(OneTimeInfoActivity.this);
            String url = "https://api.example/phoneguard/Apis/InAppPhoneNumberVerification?apisource=0&packageid=com.solvania.pgsecureapp&platformId=1&MSISDN="
                    + encodeParam(strings[0]) + "&Action=OTP&language=" + encodeParam(language)
                    + "&version=2&isPremium=" + GlobleMethodInfo.isUsersPremium(OneTimeInfoActivity.this)
                    + "&isOrganic=" + GlobleMethodInfo.isOrganic(OneTimeInfoActivity.this)
                    + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(OneTimeInfoActivity.this)
                    + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(OneTimeInfoActivity.this)
                    + "&gpsAdid=" + GlobleMethodInfo.getAdverID(OneTimeInfoActivity.this)
                    + "&model=" + GlobleMethodInfo.getModel()
                    + "&flowName=" + GlobleMethodInfo.getGuardName(OneTimeInfoActivity.this);
            LogCatData.e("GetOTP", "url : " + url);
            // May return null; onPostExecute treats that like a missing "Error" key.
            return jsonParser.getJSONFromUrl(url, JsonDataParser.GET, null);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            } catch (Exception ex) {

            }

            // Error 0 switches to the code-entry layout. Any other value shows the server's
            // "Result" text. A null reply, a missing key or a parse exception shows the generic
            // message.
            try {
                if (jsonObject != null) {
                    if (jsonObject.has("Error")) {
                        if (jsonObject.getInt("Error") == 0) {
                            mLayoutSendVerification.setVisibility(View.GONE);
                            mLayoutVerify.setVisibility(View.VISIBLE);
                            mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " " + mEditTextPhoneNumber.getText().toString() + " .");
                        } else {
                            GlobleMethodInfo.alert(mContext, "", "" + jsonObject.getString("Result"));
                        }

                    } else {
                        GlobleMethodInfo.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    GlobleMethodInfo.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception e) {
                GlobleMethodInfo.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

            }
        }
    }


    /**
     * Parameters are the number and the typed code. The request uses Action=VCODE with the code as
     * pincode, and a reply of Error 0 starts Login.
     */
    public class VerifyOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible on the main thread. The field shadows the activity's phoneNumber, so the
         * number passed in is the one sent to Login.
         */
        String phoneNumber = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            phoneNumber = strings[0];
            JsonDataParser jsonParser = new JsonDataParser(OneTimeInfoActivity.this);
            String language = GlobleMethodInfo.getLanguage(OneTimeInfoActivity.this);
            String url = "https://api.example/phoneguard/Apis/InAppPhoneNumberVerification?apisource=0&packageid=com.solvania.pgsecureapp&platformId=1&MSISDN="
                    + encodeParam(strings[0]) + "&Action=VCODE&pincode=" + encodeParam(strings[1]) + "&language=" + encodeParam(language)
                    + "&version=2&isPremium=" + GlobleMethodInfo.isUsersPremium(OneTimeInfoActivity.this)
                    + "&isOrganic=" + GlobleMethodInfo.isOrganic(OneTimeInfoActivity.this)
                    + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(OneTimeInfoActivity.this)
                    + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(OneTimeInfoActivity.this)
                    + "&gpsAdid=" + GlobleMethodInfo.getAdverID(OneTimeInfoActivity.this)
                    + "&model=" + GlobleMethodInfo.getModel()
                    + "&flowName=" + GlobleMethodInfo.getGuardName(OneTimeInfoActivity.this);
            // The logged URL masks the code by replacing its encoded form, so code 1234 is logged
            // as "&pincode=***".
            LogCatData.e("Verification", "url : " + url.replace("&pincode=" + encodeParam(strings[1]), "&pincode=***"));
            return jsonParser.getJSONFromUrl(url, JsonDataParser.GET, null);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            LogCatData.e(tag, "onPost Result :" + jsonObject);
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            } catch (Exception ex) {

            }

            try {
                if (jsonObject != null) {
                    if (jsonObject.has("Error")) {
                        if (jsonObject.getInt("Error") == 0) {
                            String language = GlobleMethodInfo.getLanguage(OneTimeInfoActivity.this);
                            // The argument order (number, saved password, language, "signup")
                            // matches the indexes read in Login.doInBackground.
                            new Login().execute(phoneNumber, GlobleMethodInfo.getPassword(OneTimeInfoActivity.this), language, "signup");

                        } else {
                            GlobleMethodInfo.alert(mContext, "", jsonObject.getString("Result"));
                        }
                    } else {
                        GlobleMethodInfo.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                    }
                } else {
                    GlobleMethodInfo.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception exx) {
                GlobleMethodInfo.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

            }
        }
    }

    /**
     * Parameters are indexed as 0 phone, 1 password, 2 language and 3 type. The fields keep them
     * for onPostExecute, which saves phoneNumb.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumb = "", passcode = "", lang = "", type = "";

        @Override
        protected void onPreExecute() {

            try {
                pd = new ProgressDialog(OneTimeInfoActivity.this);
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
            type = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            // A null Facebook ID becomes empty text, so encodeParam does not send the word "null".
            String facebookId = GlobleMethodInfo.getFacebookID(OneTimeInfoActivity.this);
            if (facebookId == null)
                facebookId = "";

            String url = "https://api.example/phoneguard/Apis/Login?apisource=0&packageid=com.solvania.pgsecureapp&platformId=1"
                    + "&type=" + encodeParam(type)
                    + "&email=" + encodeParam(params[0])
                    + "&language=" + encodeParam(lang)
                    + "&version=2&isPremium=" + GlobleMethodInfo.isUsersPremium(OneTimeInfoActivity.this)
                    + "&isOrganic=" + GlobleMethodInfo.isOrganic(OneTimeInfoActivity.this)
                    + "&status=1&FacebookID=" + encodeParam(facebookId)
                    + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(OneTimeInfoActivity.this)
                    + "&isMobSDKPremium=" + GlobleMethodInfo.isMobilSDKPremium(OneTimeInfoActivity.this)
                    + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(OneTimeInfoActivity.this)
                    + "&gpsAdid=" + GlobleMethodInfo.getAdverID(OneTimeInfoActivity.this)
                    + "&model=" + GlobleMethodInfo.getModel()
                    + "&flowName=" + GlobleMethodInfo.getGuardName(OneTimeInfoActivity.this)
                    + "&subPhoneNumber=" + encodeParam(GlobleMethodInfo.getSubscribePhoneNumber(OneTimeInfoActivity.this))
                    + "&loginPhoneNumber=" + encodeParam(GlobleMethodInfo.getPhoneNo(OneTimeInfoActivity.this));
            JsonDataParser json = new JsonDataParser(OneTimeInfoActivity.this);
            // The password goes in the request body, not in the logged URL
            ContentValues values = new ContentValues();
            values.put("password", params[1]);
            LogCatData.e(tag, "url : " + url);
            // The four-argument POST overload sends the password in the request body through
            // values.
            return json.getJSONFromUrl(url, JsonDataParser.POST, values, null);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            LogCatData.e(tag, "AutoLoginAPI result: " + result);
            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
            }

            // This reply is read with the lowercase key "error", unlike the "Error" key used by
            // the two verification tasks.
            if (result != null) {
                try {
                    if (result != null && result.has("error")) {
                        // On success, the number is saved only when the user presses OK. finish()
                        // and the signed-in flag follow only when the reply has "userId";
                        // otherwise the dialog closes and this screen stays.
                        if (result.getInt("error") == 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(OneTimeInfoActivity.this);
                            dialog.setMessage(
                                    getString(R.string.successfull_login));
                            dialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    GlobleMethodInfo.savePhoneNumber(OneTimeInfoActivity.this, phoneNumb);

                                    GlobleMethodInfo.setLastLoginPhoneNumber(OneTimeInfoActivity.this, phoneNumb);

                                    if (result.has("userId")) {
                                        GlobleMethodInfo.setUserSignedOut(OneTimeInfoActivity.this, false);
                                        finish();
                                    }
                                }
                            });
                            dialog.create().show();
                        } else {
                            // On failure, "isBack" is set to false when either a saved phone
                            // number or a saved password is non-empty; both checks write the same
                            // value.
                            if (GlobleMethodInfo.getPhoneNo(OneTimeInfoActivity.this) != null
                                    && !GlobleMethodInfo.getPhoneNo(OneTimeInfoActivity.this).equals("")) {
                                PInfoData.setBooleanPrefs("isBack",
                                        OneTimeInfoActivity.this, false);
                            }
                            if (GlobleMethodInfo.getPassword(OneTimeInfoActivity.this) != null
                                    && !GlobleMethodInfo.getPassword(OneTimeInfoActivity.this).equals("")) {
                                PInfoData.setBooleanPrefs("isBack",
                                        OneTimeInfoActivity.this, false);

                            }
                            // The message comes from "errordescription", or from "result" when
                            // that is absent or null, and is empty text when neither exists.
                            String mMessage = "";
                            if (result.has("errordescription") && !result.isNull("errordescription")) {
                                mMessage = result.getString("errordescription");
                                LogCatData.e(tag, "AutoLoginAPI error message:  " + result.getString("errordescription"));

                            } else {
                                if (result.has("result") && !result.isNull("result")) {
                                    mMessage = result.getString("result");
                                    LogCatData.e(tag, "AutoLoginAPI error message:  " + result.getString("result"));
                                }
                            }

                            alertForWrong(OneTimeInfoActivity.this,
                                    getString(R.string.error),
                                    mMessage);
                        }
                    } else {
                        GlobleMethodInfo.alert(OneTimeInfoActivity.this, getString(R.string.error),
                                getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception ex) {
                    GlobleMethodInfo.alert(OneTimeInfoActivity.this, getString(R.string.error),
                            getString(R.string.something_went_wrong_please_try_later));
                }

            } else {
                GlobleMethodInfo.alert(OneTimeInfoActivity.this, getString(R.string.error),
                        getString(R.string.error_retrieving_user));
            }
            // Called after the handling above; the outcome does not depend on its position.
            super.onPostExecute(result);
        }
    }

    /**
     * The title is skipped when it is empty. The dialog cannot be cancelled, so only the OK button
     * closes it.
     */
    public void alertForWrong(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title.length() != 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home calls onBackPressed and then finish, and returns true so the event is not handled
        // again.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                finish();
                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the hint request code is handled here; every result still goes to super afterwards.
        switch (requestCode) {
            case REQUEST_HINT_PHONE:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, the picked credential's id is the phone number.
                    Credential credential = intent.getParcelableExtra(Credential.EXTRA_KEY);
                    if (credential.getId() != null) {
                        // Strip "+", spaces and dashes from the hinted number
                        String phoneNumber = credential.getId();
                        // Plus signs, spaces and dashes are removed one after another, so "+1
                        // 555-0100" becomes "15550100".
                        if (phoneNumber.contains("+")) {
                            phoneNumber = phoneNumber.replace("+", "");
                        }
                        if (phoneNumber.contains(" ")) {
                            phoneNumber = phoneNumber.replace(" ", "");

                        }
                        if (phoneNumber.contains("-")) {
                            phoneNumber = phoneNumber.replace("-", "");

                        }

                        mEditTextPhoneNumber.setText(phoneNumber);
                    } else {
                        // Without a number in the credential, or when the user cancels the picker,
                        // the number field is focused and the keyboard is shown so it can be
                        // typed.
                        showKeyboard(mEditTextPhoneNumber);
                    }
                } else {
                    showKeyboard(mEditTextPhoneNumber);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Required by ConnectionCallbacks; nothing happens when the client connects.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {


    }

    /**
     * Required by ConnectionCallbacks; a suspended connection is ignored.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Required by OnConnectionFailedListener; the failure is not reported to the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
