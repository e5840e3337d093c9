/*
 * Pattern-only lock screen. onCreate immediately starts LockPatternActivity in compare mode, and
 * every decision is made in onActivityResult. A match records the unlock time and package, then
 * opens the guarded app or just finishes. A third failed attempt, or the forget-password result
 * code, hands over to NewPwdActivity with the Forget_password extra so the user can enter the
 * backup PIN. Back and cancel both send the user to the launcher and finish this screen.
 */
package com.solvania.pgsecureapp.view.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;

import java.util.concurrent.TimeUnit;

public class PatternDataActivity extends AppCompatActivity {

    private static final String tag = "PatternActivity";
    /**
     * Same value NewPwdActivity uses for its own pattern request.
     */
    private static final int REQ_ENTER_PATTERN = 894;
    /**
     * Result code treated as a forget-password request by the check that follows the switch in
     * onActivityResult.
     */
    private static final  int  PATTERN_FORGETPASSWORD=30;
    private String packageName;

    /**
     * Static handle returned by getInstance; onDestroy clears it only while it still refers to
     * this instance.
     */
    public static PatternDataActivity patternActivity;
    private RelativeLayout mLayoutMain,mRelativeMainUi;
    private ActionBar mActionBar;

    public static PatternDataActivity getInstance (){
        return patternActivity;

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        GlobleMethodInfo.setLanguage(PatternDataActivity.this);
        // Reuses the PIN screen's layout, but only mLayoutMain is bound here.
        setContentView(R.layout.activity_pword_new);

        patternActivity = PatternDataActivity.this;

        mLayoutMain=(RelativeLayout)findViewById(R.id.ln_main);

        runFadeInAnimation();
        getIntentDataValue();
        // Any exception from a missing action bar is swallowed inside setUpActionBar.
        setUpActionBar();


        try {
            DatabseFunc.openDatabase(PatternDataActivity.this);
        } catch (Exception e) {
        }

        // Compare mode checks the drawn pattern; the outcome comes back to onActivityResult under
        // REQ_ENTER_PATTERN.
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                null, PatternDataActivity.this, LockPatternActivity.class);
        startActivityForResult(intent, REQ_ENTER_PATTERN);
    }

    /**
     * Same cleanup as in NewPwdActivity: when another app is guarded, each tracked screen of this
     * app that is still alive is finished. Exceptions are swallowed.
     */
    private void getIntentDataValue(){
        try{
            Intent intent = getIntent();
            if (intent!=null&&intent.hasExtra("protectedpackagename")){
                packageName=intent.getStringExtra("protectedpackagename");
                if (!packageName.equals(GlobleMethodInfo.getPackageName(PatternDataActivity.this))){
                    HomeDataActivity acty=HomeDataActivity.getInstance();
                    if (acty!=null)
                    acty.finish();
                    SplashInfoActivity splash=SplashInfoActivity.getInstance();
                    if (splash!=null)
                    splash.finish();
                    AddProfileInfoLockActivity addprofile=AddProfileInfoLockActivity.getInstance();
                    if (addprofile!=null)
                    addprofile.finish();
                    TimeLockInfoActivity timeLockActivity=TimeLockInfoActivity.getInstance();
                    if (timeLockActivity!=null)
                    timeLockActivity.finish();
                    RemoteDataAccessActivity rdaActivity=RemoteDataAccessActivity.getInstance();
                    if (rdaActivity!=null)
                    rdaActivity.finish();
                    SettingInfoActivity settingActivity=SettingInfoActivity.getInstance();
                    if (settingActivity!=null)
                    settingActivity.finish();
                    ShakeHandleActivity shakeActivity=ShakeHandleActivity.getInstance();
                    if (shakeActivity!=null)
                    shakeActivity.finish();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Unlike the version in NewPwdActivity, this one also finishes the screen, so the lock is not
     * left in its task after going home.
     */
    private void launchHomeScreen() {
        // Start Home screen
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    public void setUpActionBar(){
        try{
            mActionBar=getSupportActionBar();
            mActionBar.setTitle(R.string.app_name);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
        }catch (Exception e){

        }
    }

    private void runFadeInAnimation(){
        Animation slide_in = AnimationUtils.loadAnimation(PatternDataActivity.this,R.anim.ani_fade_in_side);
        slide_in.reset();
        mLayoutMain.clearAnimation();
        mLayoutMain.startAnimation(slide_in);

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    @Override
    protected void onDestroy() {
        if (patternActivity == this)
            patternActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQ_ENTER_PATTERN: {
                switch (resultCode) {
                    case RESULT_OK:
                        HomeDataActivity.isPatternLock=true;
                        GlobleMethodInfo.saveSecureDone(PatternDataActivity.this, true);
                        long dateTime = System.currentTimeMillis();
                        long unixTime = TimeUnit.MILLISECONDS.toSeconds(dateTime);
                        // Writes the same LastPackage and LastTime keys, in seconds, that
                        // NewPwdActivity.savePwdPreferences writes, but leaves the stored secret,
                        // type and attempt count unchanged.
                        PInfoData.setStringPrefs("LastPackage", PatternDataActivity.this, packageName);
                        PInfoData.setLongPref("LastTime", PatternDataActivity.this, unixTime);
                        DatabseFunc.changeShowedLock(packageName, 0);

                        // Only another app is relaunched; when this app is the guarded one,
                        // finishing alone returns to it.
                        if (!packageName.equals(GlobleMethodInfo.getPackageName(PatternDataActivity.this))) {
                            Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                            }
                            finish();
                        break;
                    // pattern comparison failed
                    case LockPatternActivity.RESULT_FAILED:
                        // Only a failure reporting exactly 3 retries switches to the backup PIN
                        // screen; earlier failures do nothing here.
                        int totalCount = data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT,0);
                           if (totalCount == 3) {
                               Intent dIntent = new Intent (PatternDataActivity.this,NewPwdActivity.class);
                               dIntent.putExtra("Forget_password",true);
                               // Passes the guarded package on, so a backup PIN match in
                               // NewPwdActivity relaunches that app.
                               dIntent.putExtra("protectedpackagename",packageName);
                               startActivity(dIntent);
                               finish();
                            Toast.makeText(PatternDataActivity.this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case RESULT_CANCELED:
                        // Cancel clears the shared flag that a match sets.
                        HomeDataActivity.isPatternLock=false;
                        launchHomeScreen();
                        break;

                }
                // Checked outside the switch because it is not one of its cases. This app's own
                // package is passed as the guarded one, so after the PIN matches NewPwdActivity
                // finishes without launching another app.
                if (resultCode==PATTERN_FORGETPASSWORD){
                    String pkgname=GlobleMethodInfo.getPackageName(PatternDataActivity.this);
                    Intent intent = new Intent(this, NewPwdActivity.class);
                    intent.putExtra("Forget_password",true);
                    intent.putExtra("protectedpackagename",pkgname);
                    startActivity(intent);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
}
