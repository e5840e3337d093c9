/*
 * Hosts the app lock's main screen. A navigation drawer swaps the app lock, profile lock and time
 * lock fragments into one container, and sends the other drawer items to separate activities. On
 * resume the screen may start a sign-in screen or a background auto-login request. Unless
 * isPatternLock is set, it also refreshes the stored app list, rebuilds the drawer and opens the
 * unlock screen for the saved lock type. Premium items pass through a check that either opens the
 * feature or shows an upgrade dialog. The static GeneralParams.SelectedDrawerItemPosition records
 * which drawer item disblePremiumOptions marks as checked.
 */
package com.solvania.pgsecureapp.view.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.interfacesdata.ChangePwdInterface;
import com.solvania.pgsecureapp.interfacesdata.PwdInterface;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.ApplicationDataInfo;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.JsonDataParser;
import com.solvania.pgsecureapp.model.LogCatData;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.view.fragments.AppsLockDataFragment;
import com.solvania.pgsecureapp.view.fragments.ProfileLockInfoFragment;
import com.solvania.pgsecureapp.view.fragments.TimeLockInfoFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * This displays the app lock and profile lock info.
 * Based on the user access the request is going to granted or blocked.
 * */
public class HomeDataActivity extends AppCompatActivity implements PwdInterface, NavigationView.OnNavigationItemSelectedListener, ChangePwdInterface {

    /**
     * Set in onCreate and returned by getInstance, so other code can reach the running home
     * screen.
     */
    public static HomeDataActivity mainActivity;
    /**
     * Cleared in onPause. While it is false, onResume runs checkForSetPattern, so setting it true
     * elsewhere skips the lock check on the next resume.
     */
    public static boolean isPatternLock;
    /**
     * Request codes matched in onActivityResult: 556 marks the result of creating a pattern and
     * 534 the result of entering one.
     */
    private static final int REQUEST_CREATE_PATTERN = 556;
    private static final int REQUEST_ENTER_PATTERN = 534;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;
    /**
     * Tells gaveAccess which premium feature was asked for. Only "ShakeActivity" and
     * "FragmentTimeLock" open something there; "Shake" and "TimeLock" only record the source
     * before the upgrade dialog.
     */
    private String fromWhere = "";
    Toolbar mToolbar;
    ActionBarDrawerToggle actionBarDrawerToggle;
    boolean isApiCall = true;
    AlertDialog alertDialog;
    /**
     * Holds the raw pattern characters returned from pattern creation until onActivityResult joins
     * them into a string.
     */
    char[] savedPattern;

    public static HomeDataActivity getInstance(){
        return mainActivity;
    }

    /**
     * This is called while creating the activity to initialize the widgets and views.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The language is applied before the layout is inflated, so strings loaded during
            // inflation follow whatever locale setLanguage configures.
            GlobleMethodInfo.setLanguage(this);
        }
        // The drawer is not wired here. setUIView runs later from checkForSetPattern in onResume
        // or from the password callbacks, so mDrawerLayout and mNavigationView stay null until
        // then.
        setContentView(R.layout.activity_home_info);
        // Opened before any work of this screen reads the database, such as the GetAppsList task
        // started on resume.
        DatabseFunc.openDatabase(this);
        mainActivity = this;
    }

    /**
     * This is used to grant access to premium features. If the subscription has ended,
     * a renewal message is shown instead.
     * */
    private void gaveAccess() {
        // Premium status is checked again even though the drawer handler already checked it, so an
        // ended subscription here leads to the renewal dialog.
        if (GlobleMethodInfo.isUsersPremium(this)) {
            // Example: the shake item sets fromWhere to "ShakeActivity", so a premium user gets
            // ShakeHandleActivity. The time lock item sets "FragmentTimeLock" and gets
            // TimeLockInfoFragment.
            if (fromWhere.equals("ShakeActivity")) {
                Intent i = new Intent(HomeDataActivity.this, ShakeHandleActivity.class);
                startActivity(i);
            } else if (fromWhere.equals("FragmentTimeLock")) {
                // Position 2 makes the disblePremiumOptions call at the end of this method check
                // the time lock item.
                GeneralParams.SelectedDrawerItemPosition= 2;
                // mFragmentManager is assigned in onNavigationItemSelected, the only place that
                // sets "FragmentTimeLock". commitAllowingStateLoss lets the swap proceed even
                // after the state has been saved.
                mFragmentManager.beginTransaction().replace(R.id.container, new TimeLockInfoFragment()).commitAllowingStateLoss();
            }
        } else {
            showMsg(getString(R.string.subscription_ended) + ". " + getString(R.string.renew_sub));
        }
        // Runs after every branch, so the drawer's premium group and checked item match the
        // current state.
        disblePremiumOptions();
    }

    /**
     * Reached from the OK button of showMsg. It opens PremiumFeatureInfoActivity unless the user
     * came through a deep link and getingInAppPurchase is false; in that case SecureDataActivity
     * opens instead.
     */
    private void upGradeDataPremium() {
        if (!GlobleMethodInfo.isUserDeeplink(this) || GlobleMethodInfo.getingInAppPurchase(this)) { //If not entered through a deep link, open the premium features screen.
            Intent i = new Intent(HomeDataActivity.this, PremiumFeatureInfoActivity.class);
            startActivity(i);
        } else {
            // If starting the screen throws, a toast is shown instead of the activity crashing.
            try {
                Intent i = new Intent(HomeDataActivity.this, SecureDataActivity.class);
                startActivity(i);
            } catch (Exception ex) {
                Toast.makeText(this,getResources().getString(R.string.something_went_wrong_please_try_later), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Syncs the drawer with premium status and with the stored position (0 app lock, 1 profile, 2
     * time lock); other positions leave the checked item as it is. It does nothing before
     * setUIView has found the navigation view, and any exception, such as a missing menu item or
     * icon, is swallowed.
     */
    private void disblePremiumOptions() {
        try {
            if (mNavigationView != null) {
                if (GlobleMethodInfo.isUsersPremium(this)) {
                    mNavigationView.getMenu().setGroupVisible(R.id.second, false); //Hide the premium upgrade group
                } else {
                    mNavigationView.getMenu().findItem(R.id.nav_upgrade_to_premium).getIcon().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);//For non-premium users the upgrade icon is tinted with the primary color and the group is shown
                    mNavigationView.getMenu().setGroupVisible(R.id.second, true);
                }

                if (GeneralParams.SelectedDrawerItemPosition == 0) {
                    mNavigationView.getMenu().findItem(R.id.nav_app_lock).setChecked(true); // for set the checkable item to app lock
                } else if (GeneralParams.SelectedDrawerItemPosition == 1) {
                    mNavigationView.getMenu().findItem(R.id.nav_profile).setChecked(true);// for set the checkable item to profile lock
                } else if (GeneralParams.SelectedDrawerItemPosition == 2) {
                    mNavigationView.getMenu().findItem(R.id.nav_time_lock).setChecked(true);// for set the checkable item to Timelock
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the toolbar, drawer toggle and navigation listener, then resets the content to the
     * app lock fragment. It runs on every lock check and from the password callbacks, so each call
     * creates a new toggle and replaces the current fragment.
     */
    public void setUIView() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Ties the toolbar's navigation icon to the drawer. Open and close string resources are
        // passed for accessibility announcements.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Makes the indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mNavigationView = findViewById(R.id.naviga_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        // loadInitFragment uses mNavigationView, so it must come after the navigation view is
        // looked up.
        loadInitFragment();
        // Runs after loadInitFragment has reset the position to 0, so the app lock item ends up
        // checked and the premium group visibility is set.
        disblePremiumOptions();
    }

    /**
     * Returns the screen to app lock: position 0, AppsLockDataFragment in the container, and the
     * app lock item checked. It uses getSupportFragmentManager directly because mFragmentManager
     * stays null until the first drawer selection.
     */
    private void loadInitFragment() {
        GeneralParams.SelectedDrawerItemPosition=0;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppsLockDataFragment()).commitAllowingStateLoss();
        mNavigationView.getMenu().findItem(R.id.nav_app_lock).setChecked(true);
    }

    /**
     * This method shows a message with an option to upgrade to premium.
     * @param msg message for premium features dialog.
     */
    private void showMsg(String msg) {
        // Any failure while building or showing the dialog is ignored.
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
            builder.setMessage(msg);
            // Not cancelable, so the user must choose OK or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // OK goes on to upGradeDataPremium; Cancel only closes the dialog.
                            upGradeDataPremium();
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Kept in a field so onStop can cancel it.
            alertDialog = builder.create();
            if (alertDialog != null) {
                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a still-open upgrade dialog when the screen stops. The dialog from
        // messageForPwdChanged is a local variable and is not covered here.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.cancel();
            }
        }
    }

    /*
* Here store the pattern and lock type in local storage
* */
    public void storePreference(String pattern, int type) {
        // "locker" holds the pin or pattern string and "Type" the lock kind. checkForSetPattern
        // maps 0, 1 and 2 to NewPwdActivity, PatternDataActivity and FingerPrintDataActivity;
        // onActivityResult stores patterns with type 1.
        PInfoData.setStringPrefs("locker", this, pattern);
        PInfoData.setIntegerPref("Type", this, type);
    }

    /**
     * Loads the launchable installed apps, stores new ones in the database
     * and removes database entries of apps that are no longer installed.
     */
    public class GetAppsList extends AsyncTask<Void, Void, ArrayList<AppliDetailsData>> {
        Context mContext;

        public GetAppsList(Context context) {
            mContext = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppliDetailsData> doInBackground(Void... voids) {
            try {
                ArrayList<AppliDetailsData> appList = new ArrayList<>();
                // Flags 0 return every installed package. Filtering to launchable apps happens in
                // the loop below.
                List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
                // Package names of apps already stored via DatabseFunc.getApps(0), kept for the
                // new-app and removal checks.
                ArrayList<ApplicationDataInfo> localDatalist = DatabseFunc.getApps(0);
                ArrayList<String> localAppList = new ArrayList<>();
                for (int i = 0; i < localDatalist.size(); i++) {
                    localAppList.add(localDatalist.get(i).getPackageName());
                }
                for (PackageInfo eachPackage : packs) {
                    try {
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(eachPackage.packageName, 0);
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName);
                        // Only packages with a launch intent are listed, so packages without a
                        // launcher entry are skipped.
                        if (launchIntent != null) {
                            String app = eachPackage.applicationInfo.loadLabel(getPackageManager()).toString();
                            String pkg_name = eachPackage.applicationInfo.packageName.toString();
                            // The app's own package is left out, so it never appears in its own
                            // lock list.
                            if (!GlobleMethodInfo.getPackageName(mContext).equals(pkg_name)) {
                                Drawable ico = null;
                                // If loading the icon throws, the app is not added to appList. A
                                // new app is still stored with a null icon, and an already stored
                                // app is then treated as uninstalled by the cleanup below.
                                try {
                                    ico = eachPackage.applicationInfo.loadIcon(getPackageManager());
                                    try {
                                        appList.add(new AppliDetailsData(app, pkg_name, ico,0));
                                    } catch (Exception e) {

                                    }
                                } catch (Exception e) {

                                }
                                // Only packages not yet in the database are stored. For those,
                                // isDefaultApplicationSecure decides whether they get a default
                                // lock entry with DID_NOT_SHOW_LOCK or are removed from the
                                // default application list.
                                if (!localAppList.contains(pkg_name)) {
                                    DatabseFunc.storeApps(app, pkg_name, ico);
                                    if (DatabseFunc.isDefaultApplicationSecure(pkg_name)) {
                                        DatabseFunc.saveDefaultDataLock(app, pkg_name,AppliDetailsData.DID_NOT_SHOW_LOCK);
                                    }else{
                                        DatabseFunc.deletePackageFromDefaultApplication(pkg_name);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // drop uninstalled apps here, before the app list screen reads the database after this task
                ArrayList<String> localApps = new ArrayList<>();
                for (int i = 0; i < appList.size(); i++) {
                    localApps.add(appList.get(i).getPackageName());
                }
                // Example: stored packages a, b and c with launchable packages now a and c removes
                // b. Only packages that reached appList count as still installed.
                for (int i = 0; i < localAppList.size(); i++) {
                    if (!localApps.contains(localAppList.get(i))) {
                        DatabseFunc.removeApplication(localAppList.get(i));
                    }
                }
                // onPostExecute ignores the list, so the task's only effect is the database
                // changes.
                return appList;

            } catch (Exception e) {
            }
            // Returned when anything outside the per-package handling throws.
            return null;
        }

        protected void onPostExecute(ArrayList<AppliDetailsData> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * This is called when user updated the pin value.
     * @param resultCode result code; 111 closes the activity.
     */
    @Override
    public void updateRegisterPassword(int resultCode) {
        try {

            // Code 111 closes the home screen; any other code builds the drawer and the app lock
            // screen.
            if (resultCode == 111) {
                finish();
            } else {
                setUIView();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * This is called when user set the pin value.
     * @param resultCode result code; 111 closes the activity.
     */
    @Override
    public void setRegisterPassword(int resultCode) {
        // Same handling as updateRegisterPassword, but without the surrounding try/catch.
        if (resultCode == 111) {
            finish();
        } else {
            setUIView();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean onNavigationItemSelected(MenuItem item) {
        // Reassigned on each selection. gaveAccess relies on it for the time lock swap.
        mFragmentManager = getSupportFragmentManager();
        GlobleMethodInfo.setLanguage(this);
        switch (item.getItemId()) {
            case R.id.nav_app_lock:
                GeneralParams.SelectedDrawerItemPosition=0;
                mFragmentManager.beginTransaction().replace(R.id.container, new AppsLockDataFragment()).commitAllowingStateLoss();
                break;
            case R.id.nav_profile:
                GeneralParams.SelectedDrawerItemPosition=1;
                mFragmentManager.beginTransaction().replace(R.id.container, new ProfileLockInfoFragment()).commitAllowingStateLoss();
                break;
            case R.id.nav_shake_lock:
            // Premium and active users go through gaveAccess. A premium user who is not active
            // gets an alert. A non-premium user opens the screen directly only when
            // isTestFullFeature is true; otherwise the upgrade dialog appears.
            if (GlobleMethodInfo.isUsersPremium(this)) {
                    if (GlobleMethodInfo.isActiveUser) {
                        fromWhere = "ShakeActivity";
                        gaveAccess();
                    } else {
                        GlobleMethodInfo.alert(this, "", getString(R.string.lookup_fail_msg_new));
                    }
                } else {
                    if (GlobleMethodInfo.isTestFullFeature) {
                        Intent i = new Intent(this, ShakeHandleActivity.class);
                        startActivity(i);
                    } else {
                        fromWhere = "Shake";
                        showMsg(getString(R.string.upgrade_msg));
                    }
                }
                break;
            // Opens RemoteDataAccessActivity with no premium check.
            case R.id.nav_rats:
                Intent remoteAccessIntent=new Intent(this, RemoteDataAccessActivity.class);
                startActivity(remoteAccessIntent);
                break;
            // Uses the same three-way choice as the shake item, but shows the time lock fragment
            // instead of an activity.
            case R.id.nav_time_lock:
                if (GlobleMethodInfo.isUsersPremium(this)) {
                    if (GlobleMethodInfo.isActiveUser) {
                        fromWhere = "FragmentTimeLock";
                        gaveAccess();
                    } else {
                        GlobleMethodInfo.alert(this, "", getString(R.string.lookup_fail_msg_new));
                    }
                } else {
                    if (GlobleMethodInfo.isTestFullFeature) {
                        // Records the position for the next disblePremiumOptions call, which will
                        // check the time lock item.
                        GeneralParams.SelectedDrawerItemPosition= 2;
                        mFragmentManager.beginTransaction().replace(R.id.container, new TimeLockInfoFragment()).commitAllowingStateLoss();
                    } else {
                        fromWhere = "TimeLock";
                        showMsg(getString(R.string.upgrade_msg));
                    }
                }
                break;
            case R.id.nav_settings:
                Intent i = new Intent(this, SettingInfoActivity.class);
                startActivity(i);
                break;
            case R.id.nav_upgrade_to_premium:
                Intent premiumIntent = new Intent(this, PremiumFeatureInfoActivity.class);
                startActivity(premiumIntent);
                break;
        }
        // The drawer closes after every item, including those that open another activity or a
        // dialog.
        mDrawerLayout.closeDrawer(Gravity.START);
        // Returning true marks the chosen item as the selected one in the navigation view.
        return true;
    }

    @Override
    protected void onPause() {
        // Cleared before super, so the next resume runs the lock check unless isPatternLock is set
        // true in between.
        isPatternLock = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Finishes a still-open pin screen, so it does not stay behind after the home screen is
        // destroyed.
        NewPwdActivity instance = NewPwdActivity.getInstance();
        if (instance != null) {
            instance.finish();
        }
        super.onDestroy();
    }

    @Override

    public void onBackPressed() {
        // The first back press only closes an open drawer; the screen is left on the next one.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    //<editor-fold desc="Auto Login">
    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GlobleMethodInfo.setLanguage(this);
        }

        // A user subscribed through isGoogleWalletSubscribed and not signed out is sent to the
        // sign-in screen. Otherwise, auto login runs when getingPremimSDK is true, a phone number
        // and password are stored, the user is signed out, and the last login number differs from
        // the stored one.
        if ((GlobleMethodInfo.isGoogleWalletSubscribed(this)) && !GlobleMethodInfo.isUserSignedOut(this)) {
            Intent intPremi = new Intent(HomeDataActivity.this, UserLoginSignUpActivity.class);
            intPremi.putExtra("isFree", true);
            intPremi.putExtra("isAlreadyUser", false);
            intPremi.putExtra("tab_type", "1");
            intPremi.putExtra("disableSignup", false);
            startActivity(intPremi);
        } else if (GlobleMethodInfo.getingPremimSDK(this) && GlobleMethodInfo.getPhoneNo(this) != null && !GlobleMethodInfo.getPhoneNo(this).isEmpty() && GlobleMethodInfo.getPassword(this) != null && !GlobleMethodInfo.getPassword(this).isEmpty() && GlobleMethodInfo.isUserSignedOut(this) && !GlobleMethodInfo.getLastLoginPhoneNumber(this).equals(GlobleMethodInfo.getPhoneNo(this))) {

            isApiCall = false;
            // The argument order must match doInBackground: phone, password, language, type.
            new AutoLoginAPI().execute(GlobleMethodInfo.getPhoneNo(this), GlobleMethodInfo.getPassword(this), GlobleMethodInfo.getLanguage(this), "signup");
        }
        disblePremiumOptions();
        // Besides opening the unlock screen, this also refreshes the app list and rebuilds the
        // drawer, so it runs again on every resume while isPatternLock is false.
        if (!isPatternLock) {
            checkForSetPattern();
        }
        super.onResume();
    }

    /**
     * Sends the stored credentials to the login endpoint while a progress dialog blocks the
     * screen. On success it saves the phone number and shows the account message.
     */
    public class AutoLoginAPI extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumb = "";
        String passcode = "";
        String lang = "";
        String type = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(HomeDataActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        // Encodes a value for use as a URL query parameter
        private String encodeParam(String value) {
            // A null value becomes the literal text "null", as string concatenation would give.
            if (value == null) {
                return "null";
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The raw value is the fallback. UTF-8 is required on every Java platform, so this
                // branch is not expected to run.
                return value;
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Parameters are read by position; fewer than four throws
            // ArrayIndexOutOfBoundsException.
            type = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];

            String fbId = "";
            fbId = GlobleMethodInfo.getFacebookID(HomeDataActivity.this);
            // A null ID is replaced by an empty string, so the URL does not carry "null" for it.
            if (fbId == null) {
                fbId = "";
            }
            // Only the email value, which carries the phone number from params[0], is encoded; the
            // other values are appended as returned. Example: "+1 555" is sent as "%2B1+555".
            String url = "https://api.example/phoneguard/Apis/Login?" + "apisource=0&packageid=com.solvania.pgsecureapp" + "&platformId=1"
                    + "&type=" + type
                    + "&email=" + encodeParam(params[0])
                    + "&language=" + lang
                    + "&version=2"
                    + "&isPremium=" + GlobleMethodInfo.isUsersPremium(HomeDataActivity.this)
                    + "&isOrganic=" + GlobleMethodInfo.isOrganic(HomeDataActivity.this)
                    + "&status=" + 1
                    + "&FacebookID=" + fbId
                    + "&isUnlocked=" + GlobleMethodInfo.getingPremimSDK(HomeDataActivity.this)
                    + "&isMobSDKPremium=" + GlobleMethodInfo.isMobilSDKPremium(HomeDataActivity.this)
                    + "&deviceId=" + GlobleMethodInfo.getDeviceIdFromDevice(HomeDataActivity.this)
                    + "&gpsAdid=" + GlobleMethodInfo.getAdverID(HomeDataActivity.this)
                    + "&model=" + GlobleMethodInfo.getModel()
                    + "&flowName=" + GlobleMethodInfo.getGuardName(HomeDataActivity.this)
                    + "&subPhoneNumber=" + GlobleMethodInfo.getSubscribePhoneNumber(HomeDataActivity.this)
                    + "&loginPhoneNumber=" + GlobleMethodInfo.getPhoneNo(HomeDataActivity.this);

            JsonDataParser jParser = new JsonDataParser(HomeDataActivity.this);
            // the password goes in the request body, not in the logged URL
            ContentValues values = new ContentValues();
            values.put("password", params[1]);
            LogCatData.e("AutoLoginAPI", "url : " + url);
            // Sends a POST with the password in the values. The result can be null, which
            // onPostExecute handles.
            return jParser.getJSONFromUrl(url, JsonDataParser.POST, values, null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            LogCatData.e("AutoLoginAPI", "result: " + result);
            // Dismissed before parsing, so the dialog also closes on a null or failed response.
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            try {
                // Success means an "error" key equal to 0. A missing key, another value or a parse
                // exception leaves all stored state unchanged.
                if (result != null) {
                    if (result != null)
                        if (result.has("error"))
                            if (result.getInt("error") == 0) {
                                GlobleMethodInfo.savePhoneNumber(HomeDataActivity.this, phoneNumb);
                                // Storing the last login number makes the onResume condition false
                                // for this number, so auto login is not repeated on later resumes.
                                GlobleMethodInfo.setLastLoginPhoneNumber(HomeDataActivity.this, phoneNumb);
                                if (result.has("userId")) {
                                    // The signed-out flag is cleared only when the response
                                    // includes a userId.
                                    GlobleMethodInfo.setUserSignedOut(HomeDataActivity.this, false);
                                }
                                // The account message is shown only after the phone number has
                                // been saved, because it reads it back from GlobleMethodInfo.
                                messageForPwdChanged();
                            }
                }
            } catch (Exception e) {
            }

            super.onPostExecute(result);   
        }

    }

    private void messageForPwdChanged() {
        // The parts are joined with HTML line breaks and rendered through Html.fromHtml in the
        // dialog below.
        String msg = getString(R.string.account_created_successfuly) + "<br>" +
                getString(R.string.username)+ GlobleMethodInfo.getPhoneNo(this) + "<br>" +
                getString(R.string.u_password) + GlobleMethodInfo.getPassword(this) + "<br>" +
                getString(R.string.reset_password_from_setting);
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeDataActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(msg));
        builder.setCancelable(false);
        // "Change password" opens UpdatePwdActivity; "Done" only closes the dialog.
        builder.setPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(HomeDataActivity.this, UpdatePwdActivity.class);
                HomeDataActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.done), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    //</editor-fold>

    //<editor-fold desc="Pattern Lock">
    /**
     * Refreshes the app list, sets up the views and opens the unlock screen for the saved lock type.
     */
    public void checkForSetPattern() {
        // The app list refresh runs in the background. setUIView and the unlock screen below do
        // not wait for it.
        new GetAppsList(this).execute();
        setUIView();
        int type = PInfoData.getIntegerPref("Type", this);
        // When "Lang_Chng" is set, the unlock screen is skipped once and the flag is cleared, so
        // the next check proceeds normally.
        if (!PInfoData.getBooleanPrefs("Lang_Chng", this)){
            // Example: type 1 with a non-empty "backuppassword" opens PatternDataActivity. Type 0
            // needs a non-empty "locker". Type 2 opens the fingerprint screen with no stored-value
            // check. Anything else shows the app lock fragment.
            if (type == 1 && !PInfoData.getStrPrefs("backuppassword",this).equals("")) {
                Intent i = new Intent(HomeDataActivity.this, PatternDataActivity.class);
                i.putExtra("protectedpackagename", GlobleMethodInfo.getPackageName(this));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (type == 0 && !PInfoData.getStrPrefs("locker", this).equals("")) {
                // Any existing pin screen is finished before a new one starts, so only one remains
                // open.
                NewPwdActivity instance = NewPwdActivity.getInstance();
                if (instance != null) {
                    instance.finish();
                }
                Intent i = new Intent(HomeDataActivity.this, NewPwdActivity.class);
                i.putExtra("protectedpackagename", GlobleMethodInfo.getPackageName(this));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (type == 2) {
                Intent i = new Intent(HomeDataActivity.this, FingerPrintDataActivity.class);
                i.putExtra("protectedpackagename", GlobleMethodInfo.getPackageName(this));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                // With no lock configured, the app lock fragment is loaded again after setUIView
                // has already loaded it.
                loadInitFragment();
            }
        }
        else{
            PInfoData.setBooleanPrefs("Lang_Chng",this,false);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Lock/ unlock pattern">
    // This is called while calling the result of pattern creation or pattern entered
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String str = "";
        switch (requestCode) {
            case REQUEST_CREATE_PATTERN:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the returned intent is expected to carry the pattern extra.
                    savedPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    // Example: the characters 1, 2 and 3 become "1 2 3 ", with a trailing space,
                    // and are stored with type 1 before SavePwdActivity opens in create mode.
                    for (int i = 0; i < savedPattern.length; i++) {
                        str = str + savedPattern[i] + " ";
                    }
                    storePreference(str,1);
                    Intent intPatt = new Intent(HomeDataActivity.this, SavePwdActivity.class);
                    intPatt.putExtra("CreatePassword",true);
                    startActivity(intPatt);
                }
                break;

            case REQUEST_ENTER_PATTERN:
                if (resultCode == LockPatternActivity.RESULT_FAILED) {
                    // The retry count defaults to 0 when absent. The toast appears only at exactly
                    // 3, but any failed entry finishes the home screen.
                    int retryCount = data.getIntExtra(
                            LockPatternActivity.EXTRA_RETRY_COUNT, 0);
                    if (retryCount == 3) {
                        Toast.makeText(this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
                break;
        }
    }
    //</editor-fold>
}
