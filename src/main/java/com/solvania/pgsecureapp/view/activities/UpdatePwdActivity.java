/*
 * Lets a signed-in user change their password or ask for a forgotten one, checking input on the UI
 * thread and sending each request in an AsyncTask. onCreate loads the layout, sets up the action
 * bar and then wires the views. The text watchers on the new and confirm fields share the isMatch
 * flag and switch check icons as the user types. The change button runs a chain of checks before
 * starting UpdatePassword with old password, new password and language, in that order. The
 * forgot-password link opens a dialog whose OK button starts forgetPasswordAPI with the language,
 * and both tasks show a progress dialog, call JsonDataParser off the main thread and report the
 * JSON "Error"/"Result" fields through alerts or a toast.
 */
package com.solvania.pgsecureapp.view.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.JsonDataParser;
import com.solvania.pgsecureapp.model.LogCatData;

import java.util.UUID;

import org.json.JSONObject;

public class UpdatePwdActivity extends AppCompatActivity {

    private EditText mEdtOldPassword,mEdtNewPassword,mEdtConfirmPassword;
    private TextView mTvForgotPassword;
    private Button mBtnChangePassword;
    /**
     * Set in onCreate before initGlobalData runs; listeners and both tasks use it for dialogs, the
     * parser, toasts and alerts.
     */
    private Context context;
    /**
     * Log tag used by both tasks' LogCatData calls.
     */
    private String TAG="ChangePasswordActivity";
    /**
     * Read once in initGlobalData; the watchers compare it with "ar" to put the check icon in the
     * left drawable slot instead of the right one.
     */
    String strLang="";
    /**
     * True only while the confirm field shows the active check; both watchers set it, and only the
     * new-password watcher reads it to decide whether to reset.
     */
    private boolean isMatch=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_update);
        // Assigned before initGlobalData because the listeners and tasks created there capture
        // this field.
        context=UpdatePwdActivity.this;
        setUpActionBar();
        // Must follow setContentView, since findViewById needs the inflated layout.
        initGlobalData();
    }


    /**
     * Shows the up arrow, whose press is handled in onOptionsItemSelected; the title resource
     * passes through Html.fromHtml so any markup in it is rendered rather than shown as text.
     */
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Html.fromHtml(getString(R.string.change_password)));

    }


    // Init Global Data
    private void initGlobalData() {
        mEdtConfirmPassword=(EditText)findViewById(R.id.editt_confirm_pwd_sign_up);
        mTvForgotPassword=(TextView)findViewById(R.id.textv_forgot_password);
        mBtnChangePassword=(Button)findViewById(R.id.btn_update_password);
        mEdtNewPassword=(EditText)findViewById(R.id.editt_new_password);
        mEdtOldPassword=(EditText)findViewById(R.id.editt_old_password);
        strLang= GlobleMethodInfo.getLanguage(UpdatePwdActivity.this);


        // Recomputes the confirm field's icon on every edit of that field.
        mEdtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon and isMatch are reset first, so an earlier match never survives an
                // edit; they become active again only if the checks below pass.
                if (strLang.equalsIgnoreCase("ar")) {
                    mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                } else {
                    mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                }
                isMatch = false;
                // Both trimmed values need at least 3 characters, the same minimum the change
                // button enforces with length > 2. Example: new "abc" and confirm "abc" give the
                // active icon and isMatch true; confirm "abcd" leaves the arrow and isMatch false.
                if (mEdtNewPassword.getText().toString().trim().length() >= 3 && mEdtConfirmPassword.getText().toString().trim().length() >= 3) {
                    if (mEdtNewPassword.getText().toString().trim()
                            .equals(mEdtConfirmPassword.getText().toString().trim())) {
                        if (strLang.equalsIgnoreCase("ar")) {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_active, 0, 0, 0);
                        } else {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_active, 0);
                        }
                        isMatch = true;
                    }
                }
            }
        });

        // Updates the new-password icon and, because the pair must stay equal, the confirm icon as
        // well.
        mEdtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At 3 or more trimmed characters the new field gets the active icon.
                if (mEdtNewPassword.getText().toString().trim().length() >= 3) {
                    if (strLang.equalsIgnoreCase("ar")) {
                        mEdtNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_active, 0, 0, 0);
                    } else {
                        mEdtNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_active, 0);
                    }
                    // Any edit to the new field breaks a match that was showing, so the confirm
                    // icon is reset without comparing again. Example: both fields hold "abc",
                    // typing "d" into new resets confirm to the arrow.
                    if (isMatch) {
                        if (strLang.equalsIgnoreCase("ar")) {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                        } else {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                        }
                        isMatch = false;
                    } else {
                        // With no match showing, the fields are compared; since new already has at
                        // least 3 trimmed characters, equality means confirm does too.
                        if (mEdtNewPassword.getText().toString().trim()
                                .equals(mEdtConfirmPassword.getText().toString().trim())) {
                            if (strLang.equalsIgnoreCase("ar")) {
                                mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_active, 0, 0, 0);
                            } else {
                                mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_active, 0);
                            }
                            isMatch = true;
                        }
                    }
                } else {
                    // Under 3 trimmed characters neither field can be valid, so both icons revert
                    // and isMatch is cleared.
                    if (strLang.equalsIgnoreCase("ar")) {
                        mEdtNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                        mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                    } else {
                        mEdtNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                        mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                    }
                    isMatch = false;
                }
            }
        });


        // Builds a new forgot-password dialog on each tap.
        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View alertDialogView = getLayoutInflater().inflate(
                        R.layout.layout_forgot_pawd, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UpdatePwdActivity.this);
                dialogBuilder.setTitle(getString(R.string.forgot_password));
                dialogBuilder.setView(alertDialogView);
                // Not cancelable, so only the Cancel or OK buttons close it.
                dialogBuilder.setCancelable(false);
                final AlertDialog alert = dialogBuilder.create();

                final EditText mEditTextPhone = (EditText) alertDialogView.findViewById(R.id.editt_phono_number);
                Button mButtonCancel = (Button) alertDialogView.findViewById(R.id.btn_cancel);
                Button mButtonOK = (Button) alertDialogView.findViewById(R.id.btn_ok);
                // The field is filled from the stored phone number and disabled, so the user sees
                // the number but cannot edit it.
                mEditTextPhone.setText(GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this));
                mEditTextPhone.setEnabled(false);

                mButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                mButtonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Shadows the activity field and reads the language again at the moment OK
                        // is pressed.
                        String strLang = GlobleMethodInfo.getLanguage(context);

                        String user = GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this);
                        // Both branches need the field to hold more than 5 characters (at least 6)
                        // before the dialog closes and forgetPasswordAPI starts; that task takes
                        // only the language and reads the number from GlobleMethodInfo.getPhoneNo
                        // when it builds its URL.
                        if (user != null && !user.isEmpty()) {
                            if (mEditTextPhone.getText().toString().length() > 0) {
                                if (mEditTextPhone.getText().toString().length() > 5) {
                                    alert.dismiss();
                                    new forgetPasswordAPI().execute(strLang);

                                } else {
                                    mEditTextPhone.setError(getString(R.string.phone_number_invalid));
                                }
                            } else {
                                // An empty field shows its own hint text as the error message.
                                mEditTextPhone.setError("" + mEditTextPhone.getHint().toString());
                            }
                        } else {
                            if (mEditTextPhone.getText().toString().length() > 0) {
                                if (mEditTextPhone.getText().toString().length() > 5) {

                                    String strPhone = mEditTextPhone.getText().toString().trim();

                                    // Example: "+20 100" becomes "20100" after the plus sign and
                                    // the spaces are removed.
                                    if (strPhone.contains("+")) {
                                        strPhone = strPhone.replace("+", "");
                                    }
                                    if (strPhone.contains(" ")) {
                                        strPhone = strPhone.replace(" ", "");
                                    }

                                    if (strPhone.contains("-")) {
                                        strPhone.replace("-", "");
                                    }

                                    alert.dismiss();
                                    new forgetPasswordAPI().execute(strLang);
                                } else {
                                    mEditTextPhone.setError(getString(R.string.phone_number_invalid));
                                }
                            } else {
                                mEditTextPhone.setError("" + mEditTextPhone.getHint().toString());
                            }

                        }
                    }
                });
                alert.show();

            }
        });

        // Checks run in this order and the first failure stops with an error or toast: online, old
        // password non-empty, new non-empty, new longer than 2 trimmed characters, confirm
        // non-empty, old differs from new, new equals confirm.
        mBtnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleMethodInfo.isUserOnline(context)) {
                    if (mEdtOldPassword.getText().toString().trim().length() > 0) {
                        if (mEdtNewPassword.getText().toString().trim().length() > 0) {
                            if (mEdtNewPassword.getText().toString().trim().length() > 2) {
                                if (mEdtConfirmPassword.getText().toString().trim().length() > 0) {
                                    // The length checks use trimmed text, but these two
                                    // comparisons use the raw text, so "abc " and "abc" count as
                                    // different here.
                                    if (!mEdtOldPassword.getText().toString().equals(mEdtNewPassword.getText().toString())) {
                                        if (mEdtNewPassword.getText().toString().equals(mEdtConfirmPassword.getText().toString())) {

                                            String strLng = GlobleMethodInfo.getLanguage(context);


                                            String user = GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this);
                                            if (user == null || user.isEmpty()) {
                                                GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this);
                                            }

                                            // Argument order is part of the contract:
                                            // UpdatePassword reads params[0] as the old password,
                                            // params[1] as the new one and params[2] as the
                                            // language. The untrimmed text is sent.
                                            new UpdatePassword().execute(mEdtOldPassword.getText().toString(), mEdtNewPassword.getText().toString(), strLng);

                                        } else {
                                            Toast.makeText(context, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(context, R.string.old_password_different, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    mEdtConfirmPassword.setError("" + mEdtConfirmPassword.getHint().toString());
                                }


                            } else {
                                Toast.makeText(context, R.string.password_character_length, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mEdtNewPassword.setError("" + mEdtNewPassword.getHint().toString());
                        }
                    } else {
                        mEdtOldPassword.setError("" + mEdtOldPassword.getHint().toString());
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.api_didnot_respond_due_to_nointernet),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Run with execute(language); doInBackground returns the parsed JSON or null, and
     * onPostExecute turns it into an alert.
     */
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String strLang = "";


        @Override
        protected void onPreExecute() {
            // A failure while creating or showing the dialog is swallowed so the request still
            // runs; pd may then stay null, which onPostExecute checks.
            try {
                pd = new ProgressDialog(UpdatePwdActivity.this);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            strLang = param[0];
            // A fresh random UUID is sent as TransactionID on each request.
            String transId = UUID.randomUUID().toString();
            // GET query built from stored user and device values plus the language; the stored
            // phone number appears both as phoneNumber and as loginPhoneNumber.
            String url =
                    "https://api.example/app/Apis/ForgetPassword?apisource=0&packageid=com.solvania.pgsecureapp&platformId=1&phoneNumber="
                            + GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this)
                            + "&TransactionID=" + transId + "&version=2"
                            + "&isOrganic=" + GlobleMethodInfo.isOrganic(UpdatePwdActivity.this)
                            + "&isPremium=" + GlobleMethodInfo.isUsersPremium(UpdatePwdActivity.this)
                            + "&language=" + strLang
                            + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(UpdatePwdActivity.this)
                            + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(UpdatePwdActivity.this)
                            + "&gpsAdid=" + GlobleMethodInfo.getAdverID(UpdatePwdActivity.this)
                            + "&model="
                            + GlobleMethodInfo.getModel()
                            + "&flowName=" + GlobleMethodInfo.getGuardName(UpdatePwdActivity.this)
                            + "&subPhoneNumber="
                            + GlobleMethodInfo.getSubscribePhoneNumber(UpdatePwdActivity.this)
                            + "&loginPhoneNumber=" + GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this);
            JsonDataParser jp = new JsonDataParser(UpdatePwdActivity.this);

            LogCatData.e(TAG, "forgetPasswordAPI : " + url);
            // GET with a null body argument.
            return jp.getJSONFromUrl(url, JsonDataParser.GET, null);

        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {

            }
            // Null result gives the generic error. A result holding both "Error" and "Result"
            // shows Result under the forgot-password title whatever Error's value is; any other
            // result gives the generic error, and an exception while reading shows the
            // no-connection message.
            if (null != result) {
                try {
                    if (null != result
                            && result.has("Error") && result.has("Result")) {
                        GlobleMethodInfo.alert(UpdatePwdActivity.this, getString(R.string.forgetpassword_title),
                                result.getString("Result"));
                    } else {
                        GlobleMethodInfo.alert(UpdatePwdActivity.this, getString(R.string.error),
                                getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    GlobleMethodInfo.alert(UpdatePwdActivity.this, getString(R.string.forgetpassword_title),
                            getString(R.string.no_internet_cnx_found));
                }
            } else {
                GlobleMethodInfo.alert(UpdatePwdActivity.this, getString(R.string.error),
                        getString(R.string.something_went_wrong_please_try_later));
            }
            super.onPostExecute(result);
        }

    }

    /**
     * The home item (the up arrow set in setUpActionBar) calls onBackPressed and then finish and
     * consumes the event; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*
     * ChangePassword
     */
    public class UpdatePassword extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Created in onPreExecute from the activity context and dismissed in onPostExecute; it may
         * stay null if creation failed.
         */
        ProgressDialog pd;
        String lang = "";

        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(context);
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
            // params[2] is the language; null or empty falls back to "en".
            lang = params[2];
            if (lang == null || lang.equals("")) {
                lang = "en";
            }

            // The passwords go in the request body, not in the URL
            String url =
                    "https://api.example/app/Apis/UpdatePassword?apisource=0&packageid=com.solvania.pgsecureapp&platformId=1&phoneNumber="
                            + GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this)
                            + "&language=" + lang + "&version=2"
                            + "&isPremium=" + GlobleMethodInfo.isUsersPremium(UpdatePwdActivity.this)
                            + "&isOrganic=" + GlobleMethodInfo.isOrganic(UpdatePwdActivity.this)
                            + "&isUnlocked="
                            + GlobleMethodInfo.getingPremimSDK(UpdatePwdActivity.this)
                            + "&deviceId="
                            + GlobleMethodInfo.getDeviceIdFromDevice(UpdatePwdActivity.this)
                            + "&gpsAdid=" + GlobleMethodInfo.getAdverID(UpdatePwdActivity.this) + "&model="
                            + GlobleMethodInfo.getModel()
                            + "&flowName=" + GlobleMethodInfo.getGuardName(UpdatePwdActivity.this)
                            + "&subPhoneNumber="
                            + GlobleMethodInfo.getSubscribePhoneNumber(UpdatePwdActivity.this)
                            + "&loginPhoneNumber=" + GlobleMethodInfo.getPhoneNo(UpdatePwdActivity.this);
            JsonDataParser jp = new JsonDataParser(context);
            // The old and new passwords go into ContentValues under "oldpassword" and
            // "newpassword" and are handed to the POST form of getJSONFromUrl together with the
            // URL.
            ContentValues values = new ContentValues();
            values.put("oldpassword", params[0]);
            values.put("newpassword", params[1]);
            LogCatData.e(TAG, "UpdatePassword : request sent");
            return jp.getJSONFromUrl(url, JsonDataParser.POST, values, null);

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Logs the parsed result, which may be null, before the dialog is dismissed.
            LogCatData.e(TAG, "AutoLoginAPI result: " + result);
            try {
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {

            }
            if (null != result) {
                try {
                    // "Error" must be present and not JSON null. A value of 1 shows Result as an
                    // error, 0 shows the success toast and closes the activity, and any other
                    // integer only dismisses the progress dialog.
                    if (result.has("Error") && !result.isNull("Error")) {

                        int isError = result.getInt("Error");
                        if (isError == 1) {
                            GlobleMethodInfo.alert(context, getString(R.string.error), result.getString("Result"));
                        }
                        if (isError == 0) {
                            Toast.makeText(UpdatePwdActivity.this, R.string.password_success, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        // A response without a usable "Error" field is reported as a failure to
                        // retrieve the user.
                        GlobleMethodInfo.alert(context, getString(R.string.error),
                                getString(R.string.error_retrieving_user));
                    }
                    LogCatData.e(TAG, "PastExecute :" + result.toString());
                } catch (Exception e) {
                    // Reached when reading fails, for example when Error is not an integer or
                    // Error is 1 with no "Result" key; a generic retry message is shown.
                    GlobleMethodInfo.alert(context, getString(R.string.error),
                            getString(R.string.something_went_wrong_please_try_later));
                }
            } else {
                // A null result, which comes back from getJSONFromUrl, gets the same message as a
                // missing Error field.
                GlobleMethodInfo.alert(context, getString(R.string.error),
                        getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }
    }


}
