package com.solvania.pgsecureapp.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.adapters.LockTypeListAdapter;

import java.util.Arrays;
import java.util.Locale;

/**
 * Settings screen: change the PIN, change the lock type (0 PIN, 1 pattern, 2 fingerprint) after
 * the current lock is checked, and choose the language.
 */
public class SettingInfoActivity extends AppCompatActivity {
    private static final int REQUEST_CHECK_LOCK = 601;
    private static final int REQUEST_CREATE_PATTERN = 602;
    private static final int REQUEST_SET_FINGERPRINT = 603;
    private static final String[] LANGUAGES = {GeneralParams.LOCALE_ARABIC, GeneralParams.LOCALE_ENGLISH,
            GeneralParams.LOCALE_DANISH, GeneralParams.LOCALE_DUTCH, GeneralParams.LOCALE_FRENCH,
            GeneralParams.LOCALE_GREEK, GeneralParams.LOCALE_IRISH, GeneralParams.LOCALE_ITALIAN,
            GeneralParams.LOCALE_NORWEGIAN, GeneralParams.LOCALE_PORTUGUESE, GeneralParams.LOCALE_RUSSIAN,
            GeneralParams.LOCALE_SPANISH, GeneralParams.LOCALE_SWEDISH};
    private static SettingInfoActivity instance;
    private View mButtonChangePassword;
    // the lock type chosen, set once the current lock is checked
    private int mNewType;

    public static SettingInfoActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_setting_info);
        instance = this;
        mButtonChangePassword = findViewById(R.id.btn_change_password);
        mButtonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingInfoActivity.this, CurrentPwdActivity.class));
            }
        });
        findViewById(R.id.btn_change_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockTypes();
            }
        });
        findViewById(R.id.btn_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // changing the PIN is for a PIN lock only
        mButtonChangePassword.setVisibility(PInfoData.getIntegerPref("Type", this) == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    private void showLockTypes() {
        final int currentType = PInfoData.getIntegerPref("Type", this);
        final LockTypeListAdapter adapter = new LockTypeListAdapter(this, currentType);
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_lock_type)
                .setAdapter(adapter, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adapter.getSelectedType() != currentType) {
                            mNewType = adapter.getSelectedType();
                            checkCurrentLock(currentType);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The current lock is asked for before another is set. */
    private void checkCurrentLock(int currentType) {
        Intent intent;
        if (currentType == 1) {
            intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
        } else {
            intent = new Intent(this, currentType == 2 ? FingerPrintDataActivity.class : CurrentPwdActivity.class);
            intent.putExtra("ChangeLock", true);
        }
        startActivityForResult(intent, REQUEST_CHECK_LOCK);
    }

    private void setNewLock() {
        if (mNewType == 1) {
            startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this,
                    LockPatternActivity.class), REQUEST_CREATE_PATTERN);
        } else if (mNewType == 2) {
            Intent intent = new Intent(this, FingerPrintDataSetupActivity.class);
            intent.putExtra("ChangeLock", true);
            startActivityForResult(intent, REQUEST_SET_FINGERPRINT);
        } else {
            startActivity(new Intent(this, SavePwdActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CHECK_LOCK) {
            setNewLock();
        } else if (requestCode == REQUEST_CREATE_PATTERN) {
            // the pattern is stored as its cells, each followed by a space, with a backup password
            char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
            String lock = "";
            for (char cell : pattern) {
                lock = lock + cell + " ";
            }
            Intent intent = new Intent(this, SavePwdActivity.class);
            intent.putExtra("CreatePassword", true);
            intent.putExtra("lock", lock);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (requestCode == REQUEST_SET_FINGERPRINT) {
            // stored as the setup screen stores a first fingerprint lock
            PInfoData.setStringPrefs("locker", this, "FingerprintPassword");
            PInfoData.setStringPrefs("LastPackage", this, GlobleMethodInfo.getPackageName(this));
            PInfoData.setIntegerPref("Type", this, 2);
            PInfoData.setStringPrefs("Attempts", this, "3");
            DatabseFunc.saveDefaultDataLock("Phone Guard Secure", GlobleMethodInfo.getPackageName(this), AppliDetailsData.DID_NOT_SHOW_LOCK);
            PInfoData.setLongPref("LastTime", this, 0L);
        }
    }

    private void showLanguages() {
        // each language is shown by its own name
        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < names.length; i++) {
            Locale locale = new Locale(LANGUAGES[i]);
            names[i] = locale.getDisplayLanguage(locale);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.language)
                .setSingleChoiceItems(names, Arrays.asList(LANGUAGES).indexOf(GlobleMethodInfo.getLanguage(this)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                GlobleMethodInfo.saveLanguage(SettingInfoActivity.this, LANGUAGES[which]);
                                // the home screen shown again in the new language skips its lock once
                                PInfoData.setBooleanPrefs(PInfoData.KEY_IS_LANGUAGE_CHANGED, SettingInfoActivity.this, true);
                                Intent home = new Intent(SettingInfoActivity.this, HomeDataActivity.class);
                                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(home);
                                finish();
                            }
                        })
                .show();
    }
}
