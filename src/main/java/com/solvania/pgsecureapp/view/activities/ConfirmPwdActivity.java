/*
 * Asks the user to re-enter a numeric PIN on an on-screen keypad and, when it equals the PIN
 * passed in the "Password" extra, writes it to preferences and returns RESULT_OK. Intent extras
 * fix the mode in onCreate. The mode then sets the action bar title and the preference key used on
 * save: backup mode stores "backuppassword" (plus optional "locker" and "Type"), and any other
 * mode stores "locker". Keypad digits build mPassword and the field only mirrors it, so
 * buttnClick, setEditText and the erase button must keep the two in step. Up navigation returns
 * RESULT_CANCELED.
 */
package com.solvania.pgsecureapp.view.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;

public class ConfirmPwdActivity extends AppCompatActivity {

    private EditText mEditTextPassWord;
    private boolean isChangePassword = false;
    private Button mButtonSave, mButtonErase;
    private ActionBar mActionBar;
    /**
     * mPasswordConfirm stays null unless the "Password" extra is present; mPassword starts empty
     * so the equals checks in the delete paths never see null.
     */
    private String mPasswordConfirm, mPassword = "";
    private boolean isCreateBackup = false;
    private final static String tag = "ConfirmPasswordActivity";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_retype_pwd);
        // "ChangePassword" is checked first, so an intent carrying both extras runs in change
        // mode; with neither, both flags stay false and the screen uses the edit title and saves
        // to "locker".
        if (getIntent().hasExtra("ChangePassword")) {
            isChangePassword = true;
            isCreateBackup = false;
        } else if (getIntent().hasExtra("CreatePassword")) {
            isChangePassword = false;
            isCreateBackup = true;
        }
        setUpActionBar();
        initGlobalData();
    }

    public void setUpActionBar() {
        // Any exception here, such as from getSupportActionBar returning null when the theme has
        // no action bar, is dropped so the screen still opens.
        try {
            mActionBar = getSupportActionBar();
            if (isCreateBackup)
                mActionBar.setTitle(getString(R.string.confirm_backup_password));
            else
                mActionBar.setTitle(getString(isChangePassword ? R.string.change_password : R.string.edit_password));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Read intent values
     */
    public void readIntentValue() {
        // Without this extra mPasswordConfirm stays null and every save attempt ends in the
        // not-match toast.
        if (getIntent().hasExtra("Password")) {
            mPasswordConfirm = getIntent().getStringExtra("Password");
        }
    }

    /**
     * Init all Views
     */
    public void initGlobalData() {
        // Must run before the save listener can fire, since that listener compares against
        // mPasswordConfirm; the views must also be looked up before setClickListener attaches
        // listeners to them.
        readIntentValue();
        mButtonSave = findViewById(R.id.btn_done_save);
        mButtonErase = findViewById(R.id.btn_erase);
        mEditTextPassWord = findViewById(R.id.editt_password);
        setClickListener();
        mEditTextPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the erase button only while the field holds text, so it hides again after
                // the last digit is erased.
                boolean textCheck = mEditTextPassWord.getText().toString().length() > 0;
                mButtonErase.setVisibility(textCheck ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Set onclick lisneter
     */
    public void setClickListener() {
        mButtonErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check keeps removeLastChar from being called on "", where substring(0,
                // -1) would throw.
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    // Puts the cursor after the last digit so the shown text and the caret stay at
                    // the end of the PIN.
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
                    LogCatData.e(tag, "mPassword length: " + mPassword.length());
                }
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions anywhere in the save path are swallowed, so a failure leaves the
                // screen open without a result.
                try {
                    // doValidation checks the field, but the match test below uses the keypad
                    // buffer mPassword, while the value saved is the trimmed field text.
                    if (doValidation()) {
                        // Example: with "1234" passed in, typing 1, 2, 3, 4 saves "1234"; typing
                        // 1, 2, 3 shows password_not_match and keeps the screen open.
                        if (mPasswordConfirm != null && mPasswordConfirm.equals(mPassword)) {
                            if (isCreateBackup) {
                                // Both extras must be present; with only one, the lock and type
                                // preferences are left as they were.
                                if (getIntent().hasExtra("lock") && getIntent().hasExtra("type")) {
                                    PInfoData.setStringPrefs("locker", ConfirmPwdActivity.this, getIntent().getExtras().getString("lock"));
                                    PInfoData.setIntegerPref("Type", ConfirmPwdActivity.this, getIntent().getExtras().getInt("type"));
                                }
                                PInfoData.setStringPrefs("backuppassword", ConfirmPwdActivity.this, mEditTextPassWord.getText().toString().trim());
                            } else {
                                PInfoData.setStringPrefs("locker", ConfirmPwdActivity.this, mEditTextPassWord.getText().toString().trim());
                            }
                            // The caller gets RESULT_OK only after the preference write; every
                            // failure path leaves the activity open without calling setResult.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ConfirmPwdActivity.this, R.string.password_not_match, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ConfirmPwdActivity.this, getString(R.string.fill_values), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        });

        // Tapping the field hides the soft keyboard, keeping entry on the keypad buttons.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mEditTextPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * @return Boolean
     */
    public boolean doValidation() {
        try {
            // On empty input this toast is shown and the save listener then adds its own
            // fill_values toast.
            if (mEditTextPassWord.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.enter_your_password), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;

    }

    /**
     * Appends one keypad digit to mPassword and rewrites the field from it, e.g. "12" plus "3"
     * shows "123" with the cursor at the end.
     */
    public void setEditText(String str) {
        mPassword = mPassword + str;
        mEditTextPassWord.setText("" + mPassword);
        mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation cancels, and the event is still passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Button click listener
     * @param v
     */
    public void buttnClick(View v) {
        // Maps keypad button ids to digits 0 to 9; btn_x and button_v both delete the last digit
        // the same way the erase button does, without its log line.
        switch (v.getId()) {
            case R.id.btn_one:
                setEditText("1");
                break;
            case R.id.btn_two:
                setEditText("2");
                break;
            case R.id.btn_three:
                setEditText("3");
                break;
            case R.id.btn_four:
                setEditText("4");
                break;
            case R.id.btn_five:
                setEditText("5");
                break;
            case R.id.btn_six:
                setEditText("6");
                break;
            case R.id.btn_sevan:
                setEditText("7");
                break;
            case R.id.btn_eight:
                setEditText("8");
                break;
            case R.id.btn_nine:
                setEditText("9");
                break;
            case R.id.btn_x:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
                }
                break;
            case R.id.btnn_zero:
                setEditText("0");
                break;
            case R.id.button_v:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
                }
                break;
        }
    }

    /**
     * @param s
     * @return String
     */
    private static String removeLastChar(String s) {
        // Needs a non-empty s, which every caller checks first; "123" becomes "12".
        return (s.substring(0, s.length() - 1));
    }
}
