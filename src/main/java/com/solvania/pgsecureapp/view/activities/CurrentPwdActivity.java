/*
 * Checks the user's current PIN against the one stored under "locker" before letting them go on.
 * Keypad digits build mPassword, and after each digit setEditText compares it to the stored PIN.
 * On an exact match it either returns RESULT_OK in ChangeLock mode or opens SavePwdActivity. The
 * save button runs the same comparison on the field text and opens ConfirmPwdActivity instead.
 * Both child screens use one request code, and a RESULT_OK from either finishes this screen too.
 */
package com.solvania.pgsecureapp.view.activities;

import android.content.Intent;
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
import com.solvania.pgsecureapp.model.PInfoData;

public class CurrentPwdActivity extends AppCompatActivity {

    /**
     * Shared by the SavePwdActivity and ConfirmPwdActivity launches, so onActivityResult cannot
     * tell which one answered.
     */
    private static final int REQUEST_CONFIRM_PASSWORD = 5354;
    private ActionBar mActionBar;
    private String mPassword = "";
    private EditText mEditTextPassWord;
    private Button mButtonSave, mButtonErase;
    private boolean isChangeLock = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_preset_pass);
        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("ChangeLock"))
            isChangeLock = true;

        setUpActionBar();
        initGlobalData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation reports RESULT_CANCELED, and the event is still passed on to super.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child's RESULT_OK closes this screen as well; a cancel leaves it open with the typed
        // digits still in place.
        if (requestCode == REQUEST_CONFIRM_PASSWORD && resultCode == RESULT_OK)
            finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setUpActionBar() {
        try {
            // Any exception, such as getSupportActionBar returning null when the theme has no
            // action bar, is ignored so the screen still opens.
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.change_password));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Set onclick lisneter
     */
    public void setClickListener() {
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // doValidate shows its own toast on empty input, so an empty save gives two
                    // toasts in a row.
                    if (doValidate()) {
                        // only the current PIN goes on: the confirm screen stores what it is given as the PIN
                        if (!mEditTextPassWord.getText().toString().trim().equals(PInfoData.getStrPrefs("locker", CurrentPwdActivity.this))) {
                            Toast.makeText(CurrentPwdActivity.this, getString(R.string.password_not_matched), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only the Password extra is sent, so ConfirmPwdActivity runs in its
                        // default mode with the edit_password title.
                        Intent mIntent = new Intent(CurrentPwdActivity.this, ConfirmPwdActivity.class);
                        mIntent.putExtra("Password", mEditTextPassWord.getText().toString().trim());
                        startActivityForResult(mIntent, REQUEST_CONFIRM_PASSWORD);
                    } else {
                        Toast.makeText(CurrentPwdActivity.this, getString(R.string.fill_values), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        });

        mButtonErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check keeps removeLastChar away from "", where substring(0, -1) would
                // throw.
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());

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

    public void buttnClick(View v) {
        // Maps keypad ids to digits 0 to 9; btn_x and button_v delete the last digit just like the
        // erase button, and deleting never triggers the match check in setEditText.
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
     * Init global data thati s view
     */
    public void initGlobalData() {
        // Views must be found before setClickListener, which attaches listeners to them.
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
                // Shows the erase button only while the field holds text.
                boolean textCheck = mEditTextPassWord.getText().toString().length() > 0;
                mButtonErase.setVisibility(textCheck ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Appends a digit and continues once it matches the stored password.
     */
    public void setEditText(String str) {
        mPassword = mPassword + str;
        mEditTextPassWord.setText("" + mPassword);
        mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
        // Example: with "4821" stored, typing 4, 8 and 2 only updates the field, and the 1
        // completes the match; typing past the PIN's length never matches, since only exact
        // equality counts.
        String checkPass = PInfoData.getStrPrefs("locker", CurrentPwdActivity.this);
        if (mPassword.equals(checkPass)) {
            if (isChangeLock) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Outside ChangeLock mode the verified PIN is handed to SavePwdActivity with
                // ChangePassword set, under the request code whose RESULT_OK closes this screen.
                Intent mIntent = new Intent(this, SavePwdActivity.class);
                mIntent.putExtra("Password", mEditTextPassWord.getText().toString().trim());
                mIntent.putExtra("ChangePassword", true);
                startActivityForResult(mIntent, REQUEST_CONFIRM_PASSWORD);
            }
        }
    }

    /**
     * Returns false only for a field that is empty after trimming, or if reading it throws.
     */
    public boolean doValidate() {
        try {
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
     * @param str
     * @return String
     */
    private static String removeLastChar(String str) {
        // Needs a non-empty str, which every caller checks first; "48" becomes "4".
        return (str.substring(0, str.length() - 1));
    }
}
