/*
 * Shows a web gate page built from device and app details, then reads the outcome from the page's
 * redirect to the app's own URL scheme. onCreate first caches the Adjust and Google advertising
 * ids through GlobleMethodInfo, builds the query URL, loads it, and installs a client whose
 * shouldOverrideUrlLoading parses the scheme redirect. Flags, password, billing channel and phone
 * number carried by the redirect are stored through GlobleMethodInfo, and the premium state is set
 * from its result and lookupStatus parameters. Each handled outcome calls doNext, which destroys
 * the WebView, opens the database and hands over to HomeDataActivity.
 */
package com.solvania.pgsecureapp.view.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SecureDataActivity extends AppCompatActivity {


    /**
     * The gate page view; doNext destroys it, so nothing may use it once doNext has run.
     */
    private WebView webview;
    public static final String TAG = "GuardActivity";
    /**
     * Filled once in onCreate: the base address, then the query parameters appended to it.
     */
    private String guardLink ="";

    /**
     * finish() after startActivity takes this screen off the back stack, so Back from the home
     * screen does not reopen the gate page; any launch exception is swallowed.
     */
    private void startMainActivity() {
        try {
            Intent myIntent = new Intent(SecureDataActivity.this,
                    HomeDataActivity.class);
            startActivity(myIntent);
            finish();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_data);
        webview = (WebView) findViewById(R.id.webv_guard);
        // This plain client is replaced by the handler-bearing client set further down; navigation
        // callbacks reach the main thread only after onCreate returns, so the later client is the
        // one that sees the page's redirects.
        webview.setWebViewClient(new WebViewClient());
        // The gate page runs scripts and uses DOM storage, so both settings are switched on before
        // the load.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        webview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The Adjust id is fetched only while none is stored; once saved, later launches reuse the
        // stored value, and a failure leaves the stored id unchanged.
        try {
            String adjustId ="";
            adjustId = GlobleMethodInfo.getAdjustId(SecureDataActivity.this);
            if (adjustId.equals("")){
                adjustId = Adjust.getAdid();
                GlobleMethodInfo.setAdjustId(SecureDataActivity.this,adjustId);
            }
        } catch (Exception e) {

        }
        try {
            // The callback saves the Google advertising id only if none is stored yet; the URL
            // below reads the stored id, not this callback's value, so it sends whatever was saved
            // when the URL is built.
            Adjust.getGoogleAdId(SecureDataActivity.this, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String googleAdId) {
                    String adverID ="";
                    adverID = GlobleMethodInfo.getAdverID(SecureDataActivity.this);
                    if (adverID.equals("")){
                        adverID = googleAdId;
                        GlobleMethodInfo.setAdvertiID(SecureDataActivity.this,adverID);
                    }
                }
            });
        } catch (Exception e) {

        }


        // Base gate address; every query parameter is appended to it in the next statement.
        guardLink ="https://guard-page.example/index.html?";

        // Each value is read from GlobleMethodInfo or Locale at this moment; platformId is fixed
        // to 1 and flowName to SchemeHTML, and gpsAdid and adjustId come from storage.
        guardLink += "packageName="+GlobleMethodInfo.getPackageName(SecureDataActivity.this)+"&osVersion="+GlobleMethodInfo.getOsVersion()+
                "&appVersionCode="+GlobleMethodInfo.getAppVersionCode()+"&typeOfBuild="+GlobleMethodInfo.getTypeOfBuild()+"&model="+GlobleMethodInfo.getModel()+
                "&platformId="+"1"+"&lang="+ Locale.getDefault().getLanguage()+"&deviceId="+ GlobleMethodInfo.getDeviceIdFromDevice(SecureDataActivity.this) +
                "&isPremium="+GlobleMethodInfo.isUsersPremium(SecureDataActivity.this)+"&gpsAdid="+GlobleMethodInfo.getAdverID(SecureDataActivity.this)+"&adjustId="+GlobleMethodInfo.getAdjustId(SecureDataActivity.this)+
                "&flowName=SchemeHTML"+ "&referringLink="+GlobleMethodInfo.getReferringLink(SecureDataActivity.this);


        webview.loadUrl(guardLink);

        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new WebViewClient() {
            // Lives on the client, not per call: it is reassigned on every scheme redirect and
            // becomes null when the redirect has no result parameter.
            String result = "";

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Only URLs containing "<app_scheme>://" are interpreted; contains() means the
                // scheme text anywhere in the URL triggers this. Any other URL goes straight to
                // the default handling at the end.
                if (url.contains(getResources().getString(R.string.app_scheme) + "://")) {
                    Uri uri = Uri.parse(url);
                    try {

                        result = uri.getQueryParameter("result");
                    } catch (Exception e) {

                    }
                    try {

                        // Only the exact value "true" sets the stored flag; "false" or anything
                        // else leaves it as it was, so this flag (like showU and
                        // showMyAccountDetails) can be switched on here but never off.
                        String showFAQ = uri.getQueryParameter("showFAQ");
                        if (showFAQ != null && showFAQ.length() > 0){
                            if(showFAQ.equals("true")){
                                GlobleMethodInfo.setIsShowFAQ(SecureDataActivity.this, true);
                            }
                        }
                    } catch (Exception e) {

                    }

                    try {


                        String showUnsub = uri.getQueryParameter("showU");
                        if (showUnsub != null && showUnsub.length() > 0){
                            if(showUnsub.equals("true")){
                                GlobleMethodInfo.setIsShowUnsub(SecureDataActivity.this, true);
                            }
                        }
                    } catch (Exception e) {

                    }
                    // The redirect's password is saved only while none is stored; replacing an
                    // existing one happens only in the phone-number blocks below.
                    try {
                        if (GlobleMethodInfo.getPassword(SecureDataActivity.this).equals("")
                                || GlobleMethodInfo.getPassword(SecureDataActivity.this) == null) {
                            String password = uri.getQueryParameter("password");
                            if (password != null && password.length() > 0){
                                GlobleMethodInfo.savePassword(SecureDataActivity.this, password);
                            }
                        }
                    } catch (Exception e) {

                    }

                    try {
                        String showMyAccount = uri.getQueryParameter("showMyAccountDetails");
                        if (showMyAccount != null && showMyAccount.length() > 0){
                            if(showMyAccount.equals("true")){
                                GlobleMethodInfo.setIsShowMyAccount(SecureDataActivity.this, true);
                            }
                        }
                    } catch (Exception e) {

                    }

                    try {

                        // Unlike the flags, the billing channel is overwritten whenever the
                        // redirect carries a non-empty value.
                        String bChannelId = uri.getQueryParameter("bChannelId");
                        if (bChannelId != null && bChannelId.length() > 0){
                            GlobleMethodInfo.setBillingChannelId(SecureDataActivity.this, bChannelId);
                        }
                    } catch (Exception e) {

                    }

                   // result is compared case-insensitively, so "success" also counts. lookupStatus
                   // then chooses the path: missing, empty or the text "null" means an active
                   // premium user, "0" the same plus a phone-number update, "1" premium with
                   // isActiveUser false; any other value stores nothing further and doesn't call
                   // doNext, so the page stays.
                   if (result != null && result.equalsIgnoreCase("SUCCESS") &&
                            url.contains(getResources().getString(R.string.app_scheme) + "://" )) {
                        try {
                            String lookupStatus = uri.getQueryParameter("lookupStatus");
                            if ( lookupStatus == null ||lookupStatus.equalsIgnoreCase("null")
                                    || lookupStatus.length() <= 0) {
                                // Marks premium as granted by this flow and clears the
                                // in-app-purchase flag before leaving.
                                GlobleMethodInfo.settingPremimSDK(SecureDataActivity.this, true);
                                GlobleMethodInfo.setingInAppPurchase(SecureDataActivity.this, false);
                                GlobleMethodInfo.isActiveUser = true;
                                doNext();
                            } else if (lookupStatus.equals("0")) {
                                GlobleMethodInfo.settingPremimSDK(SecureDataActivity.this, true);
                                GlobleMethodInfo. setingInAppPurchase (SecureDataActivity.this, false);
                                GlobleMethodInfo.isActiveUser = true;

                                // Reads the number under "MSISDN"; the next block repeats this for
                                // "msisdn". If both are present, the second compares against the
                                // number the first just saved, e.g. MSISDN=123 and msisdn=123
                                // stores 123 once.
                                try {
                                    String MSISDN = uri.getQueryParameter("MSISDN");

                                    if (MSISDN != null && MSISDN.length() > 0 && !MSISDN.equalsIgnoreCase(GlobleMethodInfo.getSubscribePhoneNumber(SecureDataActivity.this)) ) {
                                        GlobleMethodInfo.savePhoneNumber(SecureDataActivity.this, MSISDN);
                                        GlobleMethodInfo.setSubscribePhoneNumber(SecureDataActivity.this, MSISDN);
                                        // When the new number differs from the last login number,
                                        // the redirect's password replaces the stored one and the
                                        // user is flagged as signed out.
                                        if(!GlobleMethodInfo. getLastLoginPhoneNumber(SecureDataActivity.this).equals(MSISDN)){
                                            String password = uri.getQueryParameter("password");
                                            if (password != null && password.length() > 0){
                                                GlobleMethodInfo. savePassword(SecureDataActivity.this,password);
                                                GlobleMethodInfo. setUserSignedOut(SecureDataActivity.this,true);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    String MSISDN = uri.getQueryParameter("msisdn");

                                    if (MSISDN != null && MSISDN.length() > 0 && !MSISDN.equalsIgnoreCase(GlobleMethodInfo.getSubscribePhoneNumber(SecureDataActivity.this))) {
                                        GlobleMethodInfo. savePhoneNumber(SecureDataActivity.this, MSISDN);
                                        GlobleMethodInfo. setSubscribePhoneNumber(SecureDataActivity.this, MSISDN);
                                        if(!GlobleMethodInfo. getLastLoginPhoneNumber(SecureDataActivity.this).equals(MSISDN)){
                                            String password = uri.getQueryParameter("password");
                                            if (password != null && password.length() > 0){
                                                GlobleMethodInfo. savePassword(SecureDataActivity.this,password);
                                                GlobleMethodInfo. setUserSignedOut(SecureDataActivity.this,true);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                doNext();
                            } else if (lookupStatus.equals("1")) {
                                // Same storage as the "0" case except isActiveUser is set false.
                                GlobleMethodInfo. settingPremimSDK(SecureDataActivity.this, true);
                                GlobleMethodInfo.setingInAppPurchase (SecureDataActivity.this, false);
                                GlobleMethodInfo.isActiveUser = false;
                                try {
                                    String MSISDN = uri.getQueryParameter("MSISDN");
                                    if (MSISDN != null && MSISDN.length() > 0 && !MSISDN.equalsIgnoreCase(GlobleMethodInfo.getSubscribePhoneNumber(SecureDataActivity.this))) {
                                        GlobleMethodInfo.savePhoneNumber(SecureDataActivity.this, MSISDN);
                                        GlobleMethodInfo.setSubscribePhoneNumber(SecureDataActivity.this, MSISDN);
                                        if(!GlobleMethodInfo. getLastLoginPhoneNumber(SecureDataActivity.this).equals(MSISDN)){
                                            String password = uri.getQueryParameter("password");
                                            if (password != null && password.length() > 0){
                                                GlobleMethodInfo. savePassword(SecureDataActivity.this,password);
                                                GlobleMethodInfo. setUserSignedOut(SecureDataActivity.this,true);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    String MSISDN = uri.getQueryParameter("msisdn");

                                    if (MSISDN != null && MSISDN.length() > 0 && !MSISDN.equalsIgnoreCase( GlobleMethodInfo.getSubscribePhoneNumber(SecureDataActivity.this))) {
                                        GlobleMethodInfo.savePhoneNumber(SecureDataActivity.this, MSISDN);
                                        GlobleMethodInfo.setSubscribePhoneNumber(SecureDataActivity.this, MSISDN);
                                        if(!GlobleMethodInfo. getLastLoginPhoneNumber(SecureDataActivity.this).equals(MSISDN)){
                                            String password = uri.getQueryParameter("password");
                                           if (password != null && password.length() > 0){
                                               GlobleMethodInfo. savePassword(SecureDataActivity.this,password);
                                               GlobleMethodInfo. setUserSignedOut(SecureDataActivity.this,true);
                                           }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                doNext();
                            }

                        } catch (Exception e) {
                        }
                    }else  if (url.contains(getResources().getString(R.string.app_scheme) + "://" )) {
                        // Any scheme redirect whose result is missing or not SUCCESS turns premium
                        // off and still moves on to the home screen.
                        GlobleMethodInfo.settingPremimSDK(SecureDataActivity.this, false);
                        doNext();
                    }

                }


                // The default WebViewClient answer lets the WebView handle the navigation itself;
                // for scheme URLs doNext has already begun leaving this screen.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first and closes the activity only when there is no
        // earlier page; returning true consumes the key either way.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.canGoBack()) {
                webview.goBack();
            }
            else {
               finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs after the redirect is handled: the WebView is destroyed first, then the database is
     * opened through DatabseFunc, and the switch to HomeDataActivity comes last.
     */
    private void doNext() {
        try {
            webview.destroy();
        } catch (Exception e) {

        }


        DatabseFunc.openDatabase(SecureDataActivity.this);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(GlobleMethodInfo.getPackageName(this), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        startMainActivity();
    }

}
