/*
 * Runs the combined sign-in and sign-up screen: two tab headers swap which form is visible, each
 * form is validated on the device, and valid input goes to a remote API through one of three
 * AsyncTasks (forgot password, sign-up user check, login). Intent extras read in initGlobalData
 * decide the starting tab, whether the sign-up header is hidden, where a successful login leads
 * (mFrom), and the stored "isBack" preference that governs the up arrow and the back key. Phone
 * numbers have '+', spaces and hyphens removed before sending, and passwords travel in a POST body
 * rather than the query string. A successful sign-up check hands off to OneTimeInfoActivity, while
 * a successful login waits for the user to confirm a dialog and then notifies
 * RemoteDataAccessActivity or opens HomeDataActivity. The strType field is shared: the click
 * handlers set or pass it, Login.doInBackground overwrites it, and the success dialog reads it.
 */
package com.solvania.pgsecureapp.view.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.JsonDataParser;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/*this is handles the user login  and sign up*/
public class UserLoginSignUpActivity extends AppCompatActivity {
    /**
     * Log tag for every LogCatData call here, including the request URLs and raw responses the
     * tasks log.
     */
    private static final String TAG = "SignInUpActivity";
    /**
     * Language code read once in initGlobalData; when it equals "ar" (ignoring case) the
     * validation icons go on the left of the password fields instead of the right.
     */
    String strLan;
    AlertDialog mAlertDialog;
    /**
     * Tab marker: loginUISetup sets 0, signUpViewSetup sets 1.
     */
    int mFlag = 0;
    private Button mBtnSignUp;
    private EditText mEdtPhoneNumber;
    private EditText mEdtPassword;
    private Button mBtnSignIn;
    private EditText mEdtPhoneLogin;
    private EditText mEdtPasswordLogin;
    private EditText mEdtConfirmPassword;
    private RelativeLayout mLayLoginHeader, mLntSignUpHeader, mLatLoginBG, mLatSignUpBG, mLnLogin, mLnSignUpMain;
    /**
     * Set from the "disableSignup" extra; when true the sign-up header is hidden, removing the tap
     * that switches to the sign-up form.
     */
    private boolean disableSignUp = false;
    private TextView mTvForgotPassword;
    /**
     * Taken from the "from" extra and left at -1 when it is absent; Login's success path treats 0
     * as "report back to RemoteDataAccessActivity" and any other value as normal navigation.
     */
    int mFrom = -1;
    /**
     * True while the confirm field shows the active check for matching passwords; both
     * TextWatchers read it and reset it.
     */
    private boolean isMatch = false;
    /**
     * Request type shared with the tasks: the sign-up click sets it to "signup",
     * Login.doInBackground overwrites it with its own type argument, and the login success dialog
     * compares it with "signin".
     */
    String strType = "";

    /**
     * Opens the home screen and finishes this activity so back does not return to the login form;
     * any launch exception is swallowed and the user stays here.
     */
    private void startApplicationActivity() {
        try {
            Intent mainIntent = new Intent(this, HomeDataActivity.class);
            startActivity(mainIntent);
            finish();
        } catch (Exception ex) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever language setting it applies is in place when
        // the layout inflates.
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_sign_inup);
        // initGlobalData must run before setUpActionBar because it may store the "isAlreadyUser"
        // extra as the "isBack" preference, which setUpActionBar reads to decide on the up arrow.
        initGlobalData();
        setUpActionBar();
    }

    /**
     * Final step of a successful sign-in: opens the database, passes each of the app's signing
     * certificates through a SHA digest, then starts the home screen. A failed package lookup or
     * an unavailable digest algorithm is caught and ignored, so navigation happens either way.
     */
    private void doNavigateNext() {
        DatabseFunc.openDatabase(UserLoginSignUpActivity.this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(GlobleMethodInfo.getPackageName(this), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        startApplicationActivity();
    }

    //---------INITIALIZING GLOBLE DATA----------
    public void initGlobalData() {
        // Views are bound first because every listener and the tab selection further down
        // dereference these fields.
        mEdtPhoneLogin = findViewById(R.id.editt_phone_number_signin);
        mEdtPasswordLogin = findViewById(R.id.editt_password);
        mBtnSignUp = findViewById(R.id.btn_signup);
        mEdtPhoneNumber = findViewById(R.id.editt_phono_number);
        mEdtPassword = findViewById(R.id.editt_pwd_signup);
        mEdtConfirmPassword = findViewById(R.id.editt_confirm_pwd_sign_up);
        mLayLoginHeader = findViewById(R.id.rl_login_header);
        mLntSignUpHeader = findViewById(R.id.rl_signup_header);
        mLatLoginBG = findViewById(R.id.rl_bg_login);
        mLatSignUpBG = findViewById(R.id.rl_bg_signup);
        mLnLogin = findViewById(R.id.rl_login);
        mLnSignUpMain = findViewById(R.id.rl_sign_up_main);
        mBtnSignIn = findViewById(R.id.btn_view_signin);
        mTvForgotPassword = findViewById(R.id.textv_forgot_password);
        // Turning off horizontal scrolling lets long entries wrap onto new lines instead of
        // sliding sideways in a single line.
        mEdtPhoneLogin.setHorizontallyScrolling(false);
        mEdtPhoneNumber.setHorizontallyScrolling(false);
        mEdtPasswordLogin.setHorizontallyScrolling(false);
        mEdtPassword.setHorizontallyScrolling(false);
        mEdtConfirmPassword.setHorizontallyScrolling(false);
        // Captured once; the password watchers below use this copy to pick the icon side, so a
        // language change while the screen is open does not move the icons.
        strLan = GlobleMethodInfo.getLanguage(UserLoginSignUpActivity.this);

        // Tapping the sign-up header switches to the sign-up form; the login header listener below
        // does the reverse.
        mLntSignUpHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpViewSetup();
            }
        });
        mEdtPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFocusView(mEdtPhoneLogin);
            }
        });
        mEdtPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFocusView(mEdtPhoneNumber);
            }
        });
        mLayLoginHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUISetup();
            }
        });
        // Password watcher: at 3 or more trimmed characters the password gets the active check;
        // below that both fields go back to the arrow icon and the match flag clears.
        mEdtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Three trimmed characters is the same minimum the sign-up click enforces with its
                // length > 2 test.
                if (mEdtPassword.getText().toString().trim().length() >= 3) {
                    // For "ar" the icon is passed as the first (left) argument, otherwise as the
                    // third (right) argument of setCompoundDrawablesWithIntrinsicBounds.
                    if (strLan.equalsIgnoreCase("ar")) {
                        mEdtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_active, 0, 0, 0);
                    } else {
                        mEdtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_active, 0);
                    }
                    // Any edit to the password counts as breaking a confirmed match, so the
                    // confirm icon resets without comparing; e.g. "abc"/"abc" matched, then typing
                    // "abcd" clears isMatch.
                    if (isMatch) {
                        if (strLan.equalsIgnoreCase("ar")) {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                        } else {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                        }
                        isMatch = false;
                    } else {
                        // With no match recorded the two fields are compared trimmed; since the
                        // password already has 3 or more characters, an equal confirm value does
                        // too.
                        if (mEdtPassword.getText().toString().trim().equals(mEdtConfirmPassword.getText().toString().trim())) {
                            if (strLan.equalsIgnoreCase("ar")) {
                                mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_active, 0, 0, 0);
                            } else {
                                mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_active, 0);
                            }
                            isMatch = true;
                        }
                    }


                } else {
                    // Too short: both fields revert, because no confirm value can count as valid
                    // against a password under 3 characters.
                    if (strLan.equalsIgnoreCase("ar")) {
                        mEdtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                        mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                    } else {
                        mEdtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                        mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                    }
                    isMatch = false;
                }
            }
        });

        mEdtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke in the confirm field recomputes the match from scratch: reset to
                // the arrow and false, then mark active only when both trimmed values reach 3
                // characters and are equal.
                if (strLan.equalsIgnoreCase("ar")) {
                    mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_arrow, 0, 0, 0);
                } else {
                    mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_arrow, 0);
                }
                isMatch = false;
                if ((mEdtPassword.getText().toString().trim().length() >= 3) && (mEdtConfirmPassword.getText().toString().trim().length() >= 3)) {
                    if (mEdtPassword.getText().toString().trim()
                            .equals(mEdtConfirmPassword.getText().toString().trim())) {
                        if (strLan.equalsIgnoreCase("ar")) {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_active, 0, 0, 0);
                        } else {
                            mEdtConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_active, 0);
                        }
                        isMatch = true;
                    }
                }

            }
        });
        mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPreviousLoginNumber = "";
                final String strCurrentLng = GlobleMethodInfo.getLanguage(UserLoginSignUpActivity.this);
                strPreviousLoginNumber = GlobleMethodInfo.getPhoneNo(UserLoginSignUpActivity.this);

                // Both branches below run the same checks on the login phone field, so whether a
                // login number is stored does not change what happens.
                if (strPreviousLoginNumber != null && !strPreviousLoginNumber.isEmpty()) {
                    if (mEdtPhoneLogin.getText().toString().length() > 0) {
                        // This 5-character test counts untrimmed text, unlike the sign-in and
                        // sign-up checks, which trim first.
                        if (mEdtPhoneLogin.getText().toString().length() > 5) {
                            // Normalization example: "+44 20-7946" becomes "44207946" once '+',
                            // spaces and hyphens are removed.
                            String strPhoneofMinelogin = mEdtPhoneLogin.getText().toString().trim();
                            if (strPhoneofMinelogin.contains("+")) {
                                strPhoneofMinelogin = strPhoneofMinelogin.replace("+", "");
                            }
                            if (strPhoneofMinelogin.contains(" ")) {
                                strPhoneofMinelogin = strPhoneofMinelogin.replace(" ", "");
                            }
                            if (strPhoneofMinelogin.contains("-")) {
                                strPhoneofMinelogin = strPhoneofMinelogin.replace("-", "");
                            }
                            // Argument order is (language, phone number), read as params[0] and
                            // params[1] in forgetPasswordAPI.doInBackground.
                            new forgetPasswordAPI().execute(strCurrentLng, strPhoneofMinelogin);
                        } else {
                            mEdtPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        // Empty field: the inline error repeats the field's hint text, and an
                        // alert explains that a phone number is needed.
                        mEdtPhoneLogin.setError("" + mEdtPhoneLogin.getHint().toString());
                        GlobleMethodInfo.alert(UserLoginSignUpActivity.this,
                                getString(R.string.forgetpassword_title),
                                getString(R.string.no_phonenumber));
                    }
                } else {
                    if (mEdtPhoneLogin.getText().toString().length() > 0) {
                        if (mEdtPhoneLogin.getText().toString().length() > 5) {
                            String strPhoneofMinelogin = mEdtPhoneLogin.getText().toString().trim();
                            if (strPhoneofMinelogin.contains("+")) {
                                strPhoneofMinelogin = strPhoneofMinelogin.replace("+", "");
                            }
                            if (strPhoneofMinelogin.contains(" ")) {
                                strPhoneofMinelogin = strPhoneofMinelogin.replace(" ", "");
                            }
                            if (strPhoneofMinelogin.contains("-")) {
                                strPhoneofMinelogin = strPhoneofMinelogin.replace("-", "");
                            }
                            new forgetPasswordAPI().execute(strCurrentLng, strPhoneofMinelogin);
                        } else {
                            mEdtPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEdtPhoneLogin.setError("" + mEdtPhoneLogin.getHint().toString());
                        GlobleMethodInfo.alert(UserLoginSignUpActivity.this,
                                getString(R.string.forgetpassword_title),
                                getString(R.string.no_phonenumber));
                    }
                }
            }
        });

        // Sign-up checks run in a fixed order and stop at the first failure: connectivity,
        // non-empty phone, phone longer than 5, non-empty password, password longer than 2,
        // non-empty confirm, then equality.
        mBtnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobleMethodInfo.isUserOnline(UserLoginSignUpActivity.this)) {
                    if (mEdtPhoneNumber.getText().toString().trim().length() > 0) {
                        if (mEdtPhoneNumber.getText().toString().trim().length() > 5) {
                            if (mEdtPassword.getText().toString().trim().length() > 0) {
                                if (mEdtPassword.getText().toString().trim().length() > 2) {
                                    if (mEdtConfirmPassword.getText().toString().trim().length() > 0) {
                                        // The equality test compares the raw field texts, while
                                        // the value sent is the trimmed password.
                                        if (mEdtPassword.getText().toString().equals(
                                                mEdtConfirmPassword.getText().toString())) {
                                            String strPhoneofMinesignup = mEdtPhoneNumber
                                                    .getText().toString().trim();
                                            if (strPhoneofMinesignup.contains("+")) {
                                                strPhoneofMinesignup = strPhoneofMinesignup.replace("+", "");
                                            }
                                            if (strPhoneofMinesignup.contains(" ")) {
                                                strPhoneofMinesignup = strPhoneofMinesignup.replace(" ", "");
                                            }
                                            if (strPhoneofMinesignup.contains("-")) {
                                                strPhoneofMinesignup = strPhoneofMinesignup.replace("-", "");
                                            }
                                            String strPassword = mEdtPassword.getText().toString()
                                                    .trim();
                                            String strLng = GlobleMethodInfo.getLanguage(UserLoginSignUpActivity.this);
                                            // Written to the shared field as well as passed to the
                                            // task as params[3].
                                            strType = "signup";
                                            // Argument order is (phone, password, language, type),
                                            // read by index in CheckUser.doInBackground.
                                            new CheckUser().execute(strPhoneofMinesignup, strPassword, strLng, strType);
                                        } else {
                                            Toast.makeText(
                                                    UserLoginSignUpActivity.this,
                                                    R.string.password_not_matched,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        mEdtConfirmPassword
                                                .setError(""
                                                        + mEdtConfirmPassword
                                                        .getHint().toString());
                                    }
                                } else {
                                    Toast.makeText(UserLoginSignUpActivity.this,
                                            R.string.password_character_length, Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else {
                                mEdtPassword.setError("" + mEdtPassword.getHint().toString());
                            }
                        } else {
                            mEdtPhoneNumber.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEdtPhoneNumber.setError(""
                                + mEdtPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(UserLoginSignUpActivity.this, getResources().getString(R.string.no_internet_cnx_found),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sign-in runs the sign-up checks without the confirm field: online, trimmed phone longer
        // than 5, trimmed password longer than 2.
        mBtnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleMethodInfo.isUserOnline(UserLoginSignUpActivity.this)) {
                    if (mEdtPhoneLogin.getText().toString().trim().length() > 0) {
                        if (mEdtPhoneLogin.getText().toString().trim().length() > 5) {
                            if (mEdtPasswordLogin.getText().toString().trim().length() > 0) {
                                if (mEdtPasswordLogin.getText().toString().trim().length() > 2) {
                                    String phnNo = mEdtPhoneLogin.getText().toString().trim();
                                    String password = mEdtPasswordLogin.getText().toString().trim();
                                    String currentLng = GlobleMethodInfo.getLanguage(UserLoginSignUpActivity.this);
                                    if (phnNo.contains("+")) {
                                        phnNo = phnNo.replace("+", "");
                                    }
                                    if (phnNo.contains(" ")) {
                                        phnNo = phnNo.replace(" ", "");
                                    }
                                    if (phnNo.contains("-")) {
                                        phnNo = phnNo.replace("-", "");
                                    }

                                    // This local shadows the field; the field becomes "signin"
                                    // only when Login.doInBackground copies params[3] into it.
                                    String strType = "signin";
                                    // The password is trimmed before sending, so leading or
                                    // trailing spaces typed at login are dropped.
                                    new Login().execute(phnNo, password, currentLng, strType);
                                } else {
                                    Toast.makeText(UserLoginSignUpActivity.this,
                                            R.string.password_character_length, Toast.LENGTH_LONG)
                                            .show();
                                }
                            } else {
                                mEdtPasswordLogin.setError(""
                                        + mEdtPasswordLogin.getHint().toString());
                            }
                        } else {
                            mEdtPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }

                    } else {
                        mEdtPhoneLogin.setError(
                                "" + mEdtPhoneLogin.getHint().toString());
                    }
                } else {
                    Toast.makeText(UserLoginSignUpActivity.this, getResources().getString(R.string.no_internet_cnx_found),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starting tab: tab_type is read as a String and parsed; "1" opens sign-up, any other
        // number opens login and also prepares the sign-up phone field, and a parse failure (for
        // example an int extra, which getStringExtra returns as null) falls back to login. With no
        // extra at all, sign-up opens.
        if (getIntent().hasExtra("tab_type")) {
            try {
                int tabType = Integer.parseInt(getIntent().getStringExtra("tab_type"));
                if (tabType == 1) {
                    signUpViewSetup();
                } else {
                    loginUISetup();
                    setSignUpPhoneNumView();
                }
            } catch (Exception e) {
                loginUISetup();
                setSignUpPhoneNumView();
            }
        } else {
            signUpViewSetup();
        }

        // These extras are read after the tab choice, so the hidden-header rule below applies
        // whichever form was opened.
        if (getIntent().hasExtra("from")) {
            mFrom = getIntent().getExtras().getInt("from");
        }
        if (getIntent().hasExtra("isAlreadyUser")) {
            // Stored as a preference rather than a field, so the action bar, back key and up
            // handling all read the same value through PInfoData.
            PInfoData.setBooleanPrefs("isBack", this, getIntent().getExtras().getBoolean("isAlreadyUser"));
        }
        if (getIntent().hasExtra("disableSignup")) {
            disableSignUp = getIntent().getExtras().getBoolean("disableSignup");
        }
        if (disableSignUp) {
            mLntSignUpHeader.setVisibility(View.GONE);
        }
        // A subscribed phone number pre-fills both forms and locks the sign-up field against focus
        // and taps; otherwise the sign-up field is made editable again.
        if (!GlobleMethodInfo.getSubscribePhoneNumber(this).equalsIgnoreCase("")) {
            mEdtPhoneLogin.setText(GlobleMethodInfo.getSubscribePhoneNumber(this));
            mEdtPhoneNumber.setText(GlobleMethodInfo.getSubscribePhoneNumber(this));
            mEdtPhoneNumber.setFocusable(false);
            mEdtPhoneNumber.setFocusableInTouchMode(false);
            mEdtPhoneNumber.setClickable(false);
        } else {
            mEdtPhoneNumber.setFocusable(true);
            mEdtPhoneNumber.setFocusableInTouchMode(true);
            mEdtPhoneNumber.setClickable(true);
        }
        // The login phone field is always left focusable and clickable, whatever the subscription
        // state.
        mEdtPhoneLogin.setFocusable(true);
        mEdtPhoneLogin.setFocusableInTouchMode(true);
        mEdtPhoneLogin.setClickable(true);

    }

    /**
     * Shows the login form: the login header background takes the primary color, the sign-up
     * layout is hidden, and the login phone field is pre-filled and focused.
     */
    public void loginUISetup() {
        mFlag = 0;
        mLatLoginBG.setBackgroundColor(getResources().getColor(R.color.primary));
        mLatSignUpBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLnLogin.setVisibility(View.VISIBLE);
        mLnSignUpMain.setVisibility(View.GONE);
        setSignInPhoneNumLoginView();
    }

    /**
     * Shows the sign-up form, the mirror of loginUISetup, and prepares the sign-up phone field so
     * it is either focused or locked with the subscribed number.
     */
    public void signUpViewSetup() {
        mFlag = 1;
        mLatLoginBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLatSignUpBG.setBackgroundColor(getResources().getColor(R.color.primary));
        mLnLogin.setVisibility(View.GONE);
        mLnSignUpMain.setVisibility(View.VISIBLE);
        setSignUpPhoneNumView();
    }

    //---------SETTING UP ACTIONBAR---------
    public void setUpActionBar() {
        // The up arrow is shown only when the "isBack" preference is true, matching onBackPressed
        // and onOptionsItemSelected, which finish only in that case.
        ActionBar menuBar = getSupportActionBar();
        menuBar.setElevation(0);
        menuBar.setHomeAsUpIndicator(R.drawable.ic_icon_arw_bck);
        if (!PInfoData.getBooleanPrefs("isBack", this)) {
            menuBar.setHomeButtonEnabled(false);
            menuBar.setDisplayHomeAsUpEnabled(false);
        } else {
            menuBar.setHomeButtonEnabled(true);
            menuBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.app_name));
    }

    //--------ALERT FOR FAILED LOGIN------
    public void alertForWrong(Context context, String strTitle, String strAbout) {
        // Failure dialog for login: the title is skipped when empty, and setCancelable(false)
        // blocks back and outside taps, so OK is the only way to close it.
        AlertDialog.Builder alert = new AlertDialog.Builder(
                context);
        // Setting Dialog Title
        if (strTitle.length() != 0) {
            alert.setTitle(strTitle);
        }
        // Setting Dialog Message
        alert.setMessage(strAbout);
        alert.setCancelable(false);
        // Setting Neutral Button
        alert.setNeutralButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    //----------SETTING FOUCE ON PHONE VIEW------------
    public void setupFocusView(EditText mEdtView) {
        // Called when a phone field is tapped and whenever a tab's phone field is prepared, so the
        // field the user needs next has focus.
        mEdtView.setEnabled(true);
        mEdtView.requestFocus();
        TextUtils.isEmpty(mEdtView.getText().toString());
    }

    //----------SETTING SIGNUP PHONE VIEW SET-----------
    public void setSignUpPhoneNumView() {
        try {
            // No subscribed number: the sign-up phone field stays editable and takes focus.
            // Otherwise it is filled and locked, and removing the key listener stops keyboard
            // input as well as focus.
            if (GlobleMethodInfo.getSubscribePhoneNumber(this) == null || GlobleMethodInfo.getSubscribePhoneNumber(this).equals("")) {
                mEdtPhoneNumber.setFocusable(true);
                mEdtPhoneNumber.setFocusableInTouchMode(true);
                mEdtPhoneNumber.setClickable(true);
                setupFocusView(mEdtPhoneNumber);
            } else {
                mEdtPhoneNumber.setText(GlobleMethodInfo.getSubscribePhoneNumber(this));
                mEdtPhoneNumber.setFocusable(false);
                mEdtPhoneNumber.setFocusableInTouchMode(false);
                mEdtPhoneNumber.setClickable(false);
                mEdtPhoneNumber.setKeyListener(null);
            }
        } catch (Exception e) {
        }
    }

    //-----SET LOGIN OBJECT FOR LOGIN-----
    public void setSignInPhoneNumLoginView() {
        try {
            // On the login form the subscribed number is only a suggestion: it is filled in when
            // present, but the field always stays editable and focused.
            if (GlobleMethodInfo.getSubscribePhoneNumber(this) != null && !GlobleMethodInfo.getSubscribePhoneNumber(this).equals("")) {
                mEdtPhoneLogin.setText(GlobleMethodInfo.getSubscribePhoneNumber(this));
            }
            mEdtPhoneLogin.setFocusable(true);
            mEdtPhoneLogin.setFocusableInTouchMode(true);
            mEdtPhoneLogin.setClickable(true);
            setupFocusView(mEdtPhoneLogin);
        } catch (Exception e) {
        }
    }

    //-----HANDLING ACTIONBAR HOME-------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Up is consumed even when isBack is false; the press is just ignored and the user
            // stays on this screen.
            case android.R.id.home:
                if (PInfoData.getBooleanPrefs("isBack", this)) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so with isBack false the back key is swallowed and
        // this screen cannot be left that way.
        if (PInfoData.getBooleanPrefs("isBack", this)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears all three password fields and restores their hints on every pause, so a typed
        // password does not survive leaving the screen; setText also fires the TextWatchers, which
        // reset the icons and isMatch.
        mEdtPasswordLogin.setText("");
        mEdtPasswordLogin.setHint(getString(R.string.password));
        mEdtPassword.setText("");
        mEdtPassword.setHint(getString(R.string.password));
        mEdtConfirmPassword.setText("");
        mEdtConfirmPassword.setHint(getString(R.string.confirm_password));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes mAlertDialog if it is still on screen when the activity comes back to the
        // foreground.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    //-------FORGETPASSWORD API CALL------
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Blocking progress dialog created in onPreExecute and dismissed in onPostExecute; both
         * steps catch their own exceptions, so a dialog failure never stops the result handling.
         */
        ProgressDialog pd;
        String strLang = "";

        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(UserLoginSignUpActivity.this);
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
            LogCatData.e(TAG, "AutoLoginAPI doInBackground");
            // params[0] is the language and params[1] the normalized phone number, as passed by
            // the forgot-password click.
            strLang = params[0];
            // A new random identifier for each request, sent as TransactionID.
            String TransactionID = UUID.randomUUID().toString();
            // GET request: every value, including the typed, subscribed and stored login phone
            // numbers, goes in the query string.
            String strURL = "https://api.example/phoneguard/Apis/ForgetPassword?apisource=0&packageid="
                    + "com.solvania.pgsecureapp"
                    + "&platformId=1&phoneNumber=" + params[1] + "&TransactionID=" + TransactionID
                    + "&version=2"
                    + "&isOrganic=" + GlobleMethodInfo.isOrganic(UserLoginSignUpActivity.this)
                    + "&isPremium=" + GlobleMethodInfo.isUsersPremium(UserLoginSignUpActivity.this)
                    + "&language=" + strLang
                    + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(UserLoginSignUpActivity.this)
                    + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(UserLoginSignUpActivity.this)
                    + "&gpsAdid=" + GlobleMethodInfo.getAdverID(UserLoginSignUpActivity.this)
                    + "&model=" + GlobleMethodInfo.getModel()
                    + "&flowName=" + GlobleMethodInfo.getGuardName(UserLoginSignUpActivity.this)
                    + "&subPhoneNumber=" + GlobleMethodInfo.getSubscribePhoneNumber(UserLoginSignUpActivity.this)
                    + "&loginPhoneNumber=" + GlobleMethodInfo.getPhoneNo(UserLoginSignUpActivity.this);
            JsonDataParser parser = new JsonDataParser(UserLoginSignUpActivity.this);
            LogCatData.e(TAG, "url : " + strURL);
            // A null result from the parser is reported in onPostExecute with the generic
            // try-later alert.
            return parser.getJSONFromUrl(strURL, JsonDataParser.GET, null);
        }

        protected void onPostExecute(JSONObject result) {
            LogCatData.e(TAG, "AutoLoginAPI result: " + result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    // Any response carrying both "Error" and "Result" shows the server's Result
                    // text under the forgot-password title, whatever the Error value; other shapes
                    // get the generic message.
                    if (result != null && result.has("Error") && result.has("Result")) {
                        GlobleMethodInfo.alert(
                                UserLoginSignUpActivity.this,
                                getString(R.string.forgetpassword_title),
                                result.getString("Result"));
                    } else {
                        GlobleMethodInfo.alert(
                                UserLoginSignUpActivity.this,
                                getString(R.string.error),
                                getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    // A failure while reading the JSON is reported with the no-connection message,
                    // which differs from the null-result case below.
                    GlobleMethodInfo.alert(
                            UserLoginSignUpActivity.this,
                            getString(R.string.forgetpassword_title),
                            getString(R.string.no_internet_cnx_found));
                }
            } else {
                GlobleMethodInfo.alert(UserLoginSignUpActivity.this,
                        getString(R.string.error),
                        getString(R.string.something_went_wrong_please_try_later));
            }

            super.onPostExecute(result);

        }
    }

    //------CHECK USER API CALL------
    public class CheckUser extends
            AsyncTask<String, Integer, JSONObject> {
        /**
         * Phone and password are copied here in doInBackground so onPostExecute can use them after
         * the request returns.
         */
        ProgressDialog pd;
        String PhoneNb = "";
        String passcode = "";

        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(UserLoginSignUpActivity.this);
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
            LogCatData.e(TAG, "Check User doInBackground");
            // params follow the sign-up click's order: phone, password, language, type.
            PhoneNb = params[0];
            passcode = params[1];
            // Only the phone number (as username) and device details go in the query; the password
            // is added to the POST body below.
            String strURL = "https://api.example/phoneguard/Apis/CheckUser?apisource=0&packageid="
                    + "com.solvania.pgsecureapp"
                    + "&platformId=1&username=" + params[0] + "&language=" + params[2]
                    + "&version=2"
                    + "&isPremium="
                    + GlobleMethodInfo
                    .isUsersPremium(UserLoginSignUpActivity.this)
                    + "&isOrganic="
                    + GlobleMethodInfo.isOrganic(UserLoginSignUpActivity.this)
                    + "&isUnlocked="
                    + GlobleMethodInfo
                    .getingPremimSDK(UserLoginSignUpActivity.this)
                    + "&deviceId="
                    + GlobleMethodInfo
                    .getDeviceIdFromDevice(UserLoginSignUpActivity.this)
                    + "&gpsAdid="
                    + GlobleMethodInfo
                    .getAdverID(UserLoginSignUpActivity.this)
                    + "&model="
                    + GlobleMethodInfo.getModel()
                    + "&flowName="
                    + GlobleMethodInfo.getGuardName(UserLoginSignUpActivity.this);
            JsonDataParser parser = new JsonDataParser(
                    UserLoginSignUpActivity.this);
            // the password goes in the request body, not in the logged URL
            ContentValues values = new ContentValues();
            values.put("password", params[1]);
            LogCatData.e(TAG, "url : " + strURL);
            // POST with the form values; a null return is handled in onPostExecute with the
            // retrieving-user error.
            return parser.getJSONFromUrl(
                    strURL, JsonDataParser.POST, values, null);
        }

        protected void onPostExecute(JSONObject result) {
            // The outer try catches anything thrown while handling the result and only prints its
            // stack trace, so no exception escapes onPostExecute.
            try {
                LogCatData.e(TAG, "AutoLoginAPI result: " + result);
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                if (result != null) {
                    try {
                        LogCatData.e(TAG, "AutoLoginAPI result: try :" + result.getInt("Error"));
                        // Keys here are capitalised ("Error", "Result"), unlike the lowercase keys
                        // Login reads. A missing or non-numeric "Error" throws and lands in the
                        // catch, which shows the retrieving-user error.
                        if (result.getInt("Error") == 0) {
                            // On success the password is saved on the device before the handoff;
                            // OneTimeInfoActivity receives viewType "1", tab_type 0 as an int and
                            // the normalized phone number, and this activity then finishes.
                            GlobleMethodInfo.savePassword(UserLoginSignUpActivity.this,
                                    passcode);
                            Intent intentOneTimeInfo = new Intent(
                                    UserLoginSignUpActivity.this,
                                    OneTimeInfoActivity.class);
                            intentOneTimeInfo.putExtra("viewType", "1");
                            intentOneTimeInfo.putExtra("tab_type", 0);
                            intentOneTimeInfo.putExtra("phonenumber", PhoneNb);
                            startActivity(intentOneTimeInfo);
                            finish();
                        } else {
                            LogCatData.e(TAG, "AutoLoginAPI result: try :else :" + result.getString("Result"));
                            GlobleMethodInfo
                                    .alert(UserLoginSignUpActivity.this,
                                            getString(R.string.error),
                                            result.getString("Result"));

                        }
                    } catch (Exception e) {
                        GlobleMethodInfo
                                .alert(UserLoginSignUpActivity.this,
                                        getString(R.string.error),
                                        getString(R.string.error_retrieving_user));
                    }
                } else {
                    GlobleMethodInfo
                            .alert(UserLoginSignUpActivity.this,
                                    getString(R.string.error),
                                    getString(R.string.error_retrieving_user));
                }
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //------LOGIN API CALL------
    public class Login extends
            AsyncTask<String, Integer, JSONObject> {
        /**
         * The progress dialog follows the same show-then-dismiss pattern as the other two tasks.
         */
        ProgressDialog pd;
        String phoneNumb = "";
        String passcode = "";
        String lang = "";
        /**
         * Stays empty unless the failure response carries a "result" string, so the failure dialog
         * may show no message text.
         */
        String message = "";

        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(UserLoginSignUpActivity.this);
                pd.setMessage(
                        getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Copies the type into the outer strType field on the background thread; the success
            // dialog's click handler later compares that field with "signin".
            strType = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            // A null Facebook id becomes an empty string, so the query carries "FacebookID="
            // rather than the text "null".
            String strFacebookId = GlobleMethodInfo.getFacebookID(UserLoginSignUpActivity.this);
            if (strFacebookId == null) {
                strFacebookId = "";
            }
            // The phone number is sent in the "email" query parameter, and status is fixed at 1.
            String strURL = "https://api.example/phoneguard/Apis/Login?apisource=0&packageid="
                    + "com.solvania.pgsecureapp"
                    + "&platformId=1&type=" + strType + "&email=" + params[0]
                    + "&language=" + params[2]
                    + "&version=2"
                    + "&isPremium=" + GlobleMethodInfo.isUsersPremium(UserLoginSignUpActivity.this)
                    + "&isOrganic=" + GlobleMethodInfo.isOrganic(UserLoginSignUpActivity.this)
                    + "&status=1"
                    + "&FacebookID=" + strFacebookId
                    + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(UserLoginSignUpActivity.this)
                    + "&isMobSDKPremium=" + GlobleMethodInfo.isMobilSDKPremium(UserLoginSignUpActivity.this)
                    + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(UserLoginSignUpActivity.this)
                    + "&gpsAdid=" + GlobleMethodInfo.getAdverID(UserLoginSignUpActivity.this)
                    + "&model=" + GlobleMethodInfo.getModel()
                    + "&flowName=" + GlobleMethodInfo.getGuardName(UserLoginSignUpActivity.this)
                    + "&subPhoneNumber=" + GlobleMethodInfo.getSubscribePhoneNumber(UserLoginSignUpActivity.this)
                    + "&loginPhoneNumber=" + GlobleMethodInfo.getPhoneNo(UserLoginSignUpActivity.this);
            JsonDataParser parser = new JsonDataParser(UserLoginSignUpActivity.this);
            // the password goes in the request body, not in the logged URL
            ContentValues values = new ContentValues();
            // The password goes only in the POST body, never in the logged URL.
            values.put("password", params[1]);
            LogCatData.e(TAG, "url : " + strURL);
            return parser.getJSONFromUrl(strURL, JsonDataParser.POST, values, null);
        }

        protected void onPostExecute(final JSONObject result) {
            LogCatData.e(TAG, "AutoLoginAPI result: " + result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    // Lowercase "error" key here; a response without it falls to the bare else
                    // below and gets the generic try-later alert.
                    if (result != null && result.has("error")) {
                        if (result.getInt("error") == 0) {
                            // Success waits for the user: nothing is saved and no navigation
                            // happens until OK is pressed in this dialog.
                            AlertDialog.Builder alert = new AlertDialog.Builder(UserLoginSignUpActivity.this);
                            alert.setMessage(getString(R.string.successfull_login));
                            alert.setNeutralButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Both the phone number and the last-login number are
                                            // saved on OK, even when the response lacks "userId".
                                            GlobleMethodInfo.savePhoneNumber(UserLoginSignUpActivity.this,
                                                    phoneNumb);
                                            GlobleMethodInfo.setLastLoginPhoneNumber(UserLoginSignUpActivity.this,
                                                    phoneNumb);
                                            // Without "userId" the dialog simply closes, the
                                            // signed-out state is untouched and the user stays on
                                            // this screen.
                                            if (result.has("userId")) {
                                                GlobleMethodInfo.setUserSignedOut(UserLoginSignUpActivity.this, false);
                                                // mFrom 0: report verification success to the
                                                // running RemoteDataAccessActivity and finish; if
                                                // getInstance returns null, nothing more happens and
                                                // this screen stays open.
                                                if (mFrom == 0) {
                                                    if (RemoteDataAccessActivity.getInstance() != null) {
                                                        RemoteDataAccessActivity.getInstance().isVerificationSuccess(true);
                                                        finish();
                                                    }
                                                } else {
                                                    // Other callers: a sign-in while isOpenDataBActivity
                                                    // is false goes home through doNavigateNext; every
                                                    // other case just finishes, returning to whatever
                                                    // started this activity.
                                                    if (strType.equalsIgnoreCase("signin") && !GlobleMethodInfo.isOpenDataBActivity(UserLoginSignUpActivity.this)) {
                                                        doNavigateNext();
                                                    } else {
                                                        LogCatData.e(TAG, "else");
                                                        finish();
                                                    }
                                                }
                                            }
                                        }
                                    });
                            alert.create().show();
                        } else {
                            try {
                                // After a failed login, a stored phone number or password turns
                                // isBack off, so later back presses and up taps no longer close
                                // this screen.
                                if ((null != GlobleMethodInfo
                                        .getPhoneNo(UserLoginSignUpActivity.this))
                                        && (!GlobleMethodInfo
                                        .getPhoneNo(UserLoginSignUpActivity.this).equals(""))) {
                                    PInfoData.setBooleanPrefs("isBack", UserLoginSignUpActivity.this, false);
                                }
                                if ((null != GlobleMethodInfo.getPassword(UserLoginSignUpActivity.this))
                                        && (!GlobleMethodInfo.getPassword(UserLoginSignUpActivity.this).equals(""))) {
                                    PInfoData.setBooleanPrefs("isBack", UserLoginSignUpActivity.this, false);
                                }
                                // The server's "result" text becomes the dialog message when
                                // present; otherwise message keeps its empty default.
                                if (result.has("result")) {
                                    message = result.getString("result");
                                }
                                // Shown with alertForWrong, so the error dialog can only be closed
                                // with OK.
                                alertForWrong(
                                        UserLoginSignUpActivity.this,
                                        getString(R.string.error),
                                        message);
                            } catch (JSONException e) {
                            }
                        }
                    } else
                        GlobleMethodInfo.alert(UserLoginSignUpActivity.this,
                                getString(R.string.error),
                                getString(R.string.something_went_wrong_please_try_later));
                } catch (Exception e) {
                    // Any exception while reading the response, such as getInt on a non-numeric
                    // "error", gives the try-later alert.
                    GlobleMethodInfo.alert(UserLoginSignUpActivity.this,
                            getString(R.string.error),
                            getString(R.string.something_went_wrong_please_try_later));
                }

            } else {
                // A null result from the parser gets the retrieving-user message rather than the
                // try-later one.
                GlobleMethodInfo.alert(UserLoginSignUpActivity.this,
                        getString(R.string.error),
                        getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }
    }
}
