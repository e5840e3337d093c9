/*
 * Shows one profile's settings screen. The profile id, name and active flag come from intent
 * extras. A background GetAppsList task fetches the profile's apps from DatabseFunc and hands them
 * to a ProfileAppDataListAdapter, which the action-bar search view filters. For premium users an
 * extra section seeds phone-mode radio buttons and Bluetooth, Wi-Fi and mobile-data check boxes
 * from the stored profile details, and each click writes the new value back and calls syncData.
 * The id is kept as a string and parsed with Integer.parseInt at every database call, so it must
 * be set before any of them run.
 */
package com.solvania.pgsecureapp.view.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.ApplicationDataInfo;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.view.adapters.ProfileAppDataListAdapter;

import java.util.ArrayList;

public class AddProfileInfoLockActivity extends AppCompatActivity {

    private static final String tag = "AddProfileLockActivity";
    private ArrayList<ApplicationDataInfo> mAppList;
    private ProgressBar mProgressBar;
    private TextView mTextViewLoading;
    private ActionBar mActionBar;
    private String mProfileId;
    private RecyclerView mListViewApp;
    private LinearLayoutManager mLinearLayoutManager;
    private ProfileAppDataListAdapter mAdapter;
    private String mProfileName;
    /**
     * Mirrors the "isactive" extra; while it is false, syncData does nothing, so edits are only
     * stored and not reapplied.
     */
    private boolean isactive;
    /**
     * These three flags track the stored state of the check boxes. The click handlers flip the
     * flags rather than reading isChecked, so the flags must be seeded in initAdditionalViews
     * before the first click.
     */
    private boolean isWifiEnable;
    private boolean isBluetoothEnable;
    private boolean isMobileDataEnable;
    private LinearLayout mLayoutAdditional;
    private RadioButton mRadioButtonRinging, mRadioButtonSilent, mRadioButtonVibrate;
    private CheckBox mCheckBoxBluetooth, mCheckBoxWifi, mCheckBoxMobileData;
    private ProfileDetailsData mProfileInformation;

    /**
     * Set in onCreate and returned by getInstance, so other code can reach the most recently
     * created instance; nothing here clears it when the activity finishes.
     */
    public static AddProfileInfoLockActivity addProfileActivity;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobleMethodInfo.setLanguage(this);
        setContentView(R.layout.activity_add_profile_info);
        addProfileActivity = this;
        // The request is made only when the permission is missing and no rationale is due. The
        // result arrives in onRequestPermissionsResult under the same request code 1.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.MODIFY_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.MODIFY_PHONE_STATE
                )) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MODIFY_PHONE_STATE
            }, 1);
        }

        // Order matters here. setActionDataBar reads ProfileId from the extras, and
        // initAdditionalViews and getApplicationList both parse it, so it must run before them.
        // initGlobalData must run before getApplicationList because onPreExecute shows mProgressBar.
        initGlobalData();
        setActionDataBar();
        initAdditionalViews();
        getApplicationList();

    }

    /**
     * Returns the instance stored by the latest onCreate, or null if none has run.
     */
    public static AddProfileInfoLockActivity getInstance() {
        return addProfileActivity;
    }

    /**
     * Acts only when the profile was opened as the active one. Details are reloaded only when
     * changeActiveProfile returns true.
     */
    public void syncData() {
        if (isactive) {
            if (DatabseFunc.changeActiveProfile(Integer.parseInt(mProfileId), this)) {
                // The details returned here are not kept, so mProfileInformation and the three
                // flags are left as the click handlers set them.
                DatabseFunc.getProfileDetails(Integer.parseInt(mProfileId));
            }
        }
    }

    /**
     * Called from initAdditionalViews, only for premium users and after the views are bound. Each
     * listener writes one field for mProfileId and then calls syncData.
     */
    public void setClickListener() {
        mRadioButtonRinging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These strings must match the ones read back in initAdditionalViews. Only "Silent"
                // and "Vibrate" are tested there, and any other value, including "Normal", shows
                // as ringing.
                DatabseFunc.changeProfileDetailForPhoneMode("Normal", Integer.parseInt(mProfileId));
                syncData();
            }
        });
        mRadioButtonSilent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabseFunc.changeProfileDetailForPhoneMode("Silent", Integer.parseInt(mProfileId));
                syncData();
            }
        });
        mRadioButtonVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabseFunc.changeProfileDetailForPhoneMode("Vibrate", Integer.parseInt(mProfileId));
                syncData();
            }
        });

        mCheckBoxWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 28 (P) on, the Wi-Fi toggle is refused: a toast shows and the box is
                // forced back to unchecked, with nothing written and isWifiEnable unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Toast.makeText(AddProfileInfoLockActivity.this, getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                    mCheckBoxWifi.setChecked(false);
                } else {
                    // The stored value is the inverse of the flag, not of the box. For example, if
                    // the flag is true, 0 is written and the flag becomes false, which matches the
                    // box the user just unchecked.
                    if (isWifiEnable) {
                        isWifiEnable = false;
                        DatabseFunc.changeProfileDetailForWifi(0, Integer.parseInt(mProfileId));
                    } else {
                        isWifiEnable = true;
                        DatabseFunc.changeProfileDetailForWifi(1, Integer.parseInt(mProfileId));
                    }
                    syncData();
                }

            }
        });
        mCheckBoxBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as Wi-Fi, but with no API-level restriction.
                if (isBluetoothEnable) {
                    isBluetoothEnable = false;
                    DatabseFunc.changeProfileDetailForBluetooth(0, Integer.parseInt(mProfileId));
                } else {
                    isBluetoothEnable = true;
                    DatabseFunc.changeProfileDetailForBluetooth(1, Integer.parseInt(mProfileId));
                }
                syncData();
            }
        });
        mCheckBoxMobileData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMobileDataEnable) {
                    isMobileDataEnable = false;
                    DatabseFunc.changeProfileDetailForMobileData(0, Integer.parseInt(mProfileId));
                } else {
                    isMobileDataEnable = true;
                    DatabseFunc.changeProfileDetailForMobileData(1, Integer.parseInt(mProfileId));
                }
                syncData();
            }
        });
    }

    @SuppressLint("NewApi")
    public void initGlobalData() {
        // Only the list and the loading widgets are bound here; GetAppsList.onPreExecute and the
        // search listener both use mProgressBar and mTextViewLoading.
        mListViewApp = findViewById(R.id.listv_my_apps);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListViewApp.setLayoutManager(mLinearLayoutManager);
        mProgressBar = findViewById(R.id.pro_bar_one);
        mTextViewLoading = findViewById(R.id.textv_progress);
    }

    public void initAdditionalViews() {
        mLayoutAdditional = findViewById(R.id.ln_additional);
        mRadioButtonRinging = findViewById(R.id.rb_phone_ringing);
        mRadioButtonSilent = findViewById(R.id.rb_phone_silent);
        mRadioButtonVibrate = findViewById(R.id.rb_phone_vibrate);
        mCheckBoxBluetooth = findViewById(R.id.chk_bluetooth);
        mCheckBoxWifi = findViewById(R.id.chk_wifi);
        mCheckBoxMobileData = findViewById(R.id.chk_mobile_data);
        // For non-premium users the section is hidden, no listeners are attached and nothing is
        // read, so the flags stay false.
        if (GlobleMethodInfo.isUsersPremium(this)) {
            mLayoutAdditional.setVisibility(View.VISIBLE);
            setClickListener();
            mProfileInformation = DatabseFunc.getProfileDetails(Integer.parseInt(mProfileId));
            // setChecked does not fire an OnClickListener, so seeding the boxes after
            // setClickListener writes nothing back. A null profile leaves the boxes at their
            // layout defaults and the flags false.
            if (mProfileInformation != null) {
                if (mProfileInformation.getIsBluetoothEnable() == 1) {
                    mCheckBoxBluetooth.setChecked(true);
                    isBluetoothEnable = true;
                } else {
                    mCheckBoxBluetooth.setChecked(false);
                    isBluetoothEnable = false;
                }
                if (mProfileInformation.getIsWifiEnable() == 1) {
                    mCheckBoxWifi.setChecked(true);
                    isWifiEnable = true;
                } else {
                    mCheckBoxWifi.setChecked(false);
                    isWifiEnable = false;
                }
                if (mProfileInformation.getIsMobileDataEnable() == 1) {
                    mCheckBoxMobileData.setChecked(true);
                    isMobileDataEnable = true;
                } else {
                    mCheckBoxMobileData.setChecked(false);
                    isMobileDataEnable = false;
                }
                // Exactly one radio button is checked, using the same three-way mapping that the
                // click handlers write.
                if (mProfileInformation.getPhoneMode().equals("Silent")) {
                    mRadioButtonSilent.setChecked(true);
                } else if (mProfileInformation.getPhoneMode().equals("Vibrate")) {
                    mRadioButtonVibrate.setChecked(true);
                } else {
                    mRadioButtonRinging.setChecked(true);
                }
            }
        } else {
            mLayoutAdditional.setVisibility(View.GONE);
        }
    }

    public void getApplicationList() {
        // Each call starts a new task; its result comes back on the main thread in onPostExecute.
        new GetAppsList(this).execute();
    }

    /**
     * The extras are read before the action bar is touched, and the whole block sits in a
     * catch-all. So if there is no action bar, the block ends quietly after the id and name are
     * already set.
     */
    public void setActionDataBar() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // The id and name are cast to String, so the caller must put them in as strings;
                // isactive is false when absent.
                mProfileId = (String) b.get("ProfileId");
                mProfileName = (String) b.get("ProfileName");
                isactive = b.getBoolean("isactive");
            }
            mActionBar = getSupportActionBar();
            // A missing name is shown as the text "null" after the two leading spaces.
            mActionBar.setTitle("  " + mProfileName);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation sets HomeDataActivity.isPatternLock before finishing; onBackPressed sets
        // the same flag, so both exits raise it.
        if (item.getItemId() == android.R.id.home) {
            HomeDataActivity.isPatternLock = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_bar_data, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAdapter != null) {
                    // Filter.filter works asynchronously, so getItemCount below reflects the
                    // adapter before this query's results are published.
                    mAdapter.getFilter().filter(newText);
                }
                // If there is no adapter yet (apps not loaded, or none found), the code falls
                // through to clearing the loading text.
                if (mAdapter != null && mAdapter.getItemCount() == 0) {
                    mProgressBar.setVisibility(View.GONE);
                    mTextViewLoading.setText(getString(R.string.no_match_found));
                } else {
                    mTextViewLoading.setText("");
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public void loadApplicationList(Context context) {
        try {
            // A null or empty list builds no adapter and leaves mAdapter null, which the search
            // listener treats as nothing to filter.
            if (mAppList != null && mAppList.size() > 0) {
                mAdapter = new ProfileAppDataListAdapter(context, mAppList);
                mListViewApp.setAdapter(mAdapter);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomeDataActivity.isPatternLock = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            // Code 1 matches the request made in onCreate; both branches are empty, so granting or
            // denying leads to the same result.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }

        }
    }

    /*
     * GetAppsList Class
     * get all applications list
     */
    public class GetAppsList extends AsyncTask<Void, Void, ArrayList<ApplicationDataInfo>> {
        /**
         * Kept so that onPostExecute can pass it to loadApplicationList as the adapter's context.
         */
        Context mContext = null;

        public GetAppsList(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, which is why mProgressBar must
            // already be bound by initGlobalData.
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ApplicationDataInfo> doInBackground(Void... voids) {
            try {
                // Any failure, such as a null or non-numeric id, yields null, which onPostExecute
                // treats like an empty list.
                return DatabseFunc.getApps(Integer.parseInt(mProfileId));
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ApplicationDataInfo> resultApps) {
            try {
                // The bar is hidden on every outcome. mAppList is replaced only by a non-empty
                // result, so an empty result keeps any earlier list.
                mProgressBar.setVisibility(View.INVISIBLE);
                if (resultApps != null && resultApps.size() > 0) {
                    mAppList = resultApps;
                    loadApplicationList(mContext);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
            super.onPostExecute(resultApps);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
