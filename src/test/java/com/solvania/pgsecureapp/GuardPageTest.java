/*
 * Checks the guard subscription screen. It loads a page URL built from device values, and the URLs
 * that page navigates to decide what the app stores and whether it moves on to home. signApp gives
 * the package a signing certificate before each test. pageOpens starts the screen and hands a URL
 * to its WebViewClient the way a page navigation would, and assertOpensHome checks that the screen
 * started home and finished. Results land in GlobleMethodInfo's stored values and in its static
 * isActiveUser flag.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Build;
import android.webkit.WebView;

import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;
import com.solvania.pgsecureapp.view.activities.SecureDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guard subscription page: the app loads it with the device's parameters, and the page's
 * callback (app_scheme) tells whether the user subscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardPageTest {

    /** The app as installed on a phone carries its signing certificate. */
    @Before
    public void signApp() {
        Context context = TestDevice.context();
        // Three arbitrary bytes are enough, because the tests never check the signature value
        // itself.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
    }

    /** Opens the guard page and plays the page opening the given URL; returns the page's screen. */
    private static Activity pageOpens(String url) {
        Activity guard = TestDevice.start(new Intent(TestDevice.context(), SecureDataActivity.class)).get();
        WebView web = guard.findViewById(R.id.webv_guard);
        // Calls the client's shouldOverrideUrlLoading directly, the hook a navigation inside the
        // page reaches. Its return value is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return guard;
    }

    private static void assertOpensHome(Activity guard) {
        // getNextStartedActivity consumes the intent it returns, so a later call sees the
        // following launch or null.
        assertEquals(HomeDataActivity.class.getName(), shadowOf(guard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guard.isFinishing());
    }

    @Test
    public void subscribedCallbackStoresPremiumAndNumber() {
        Context context = TestDevice.context();
        // A callback with result=SUCCESS and lookupStatus=0. This one uses uppercase MSISDN and
        // the second callback uses lowercase msisdn; both are read.
        Activity guard = pageOpens(context.getString(R.string.app_scheme) + "://subscribe?result=SUCCESS&lookupStatus=0&MSISDN=96170111222"
                + "&password=s3cret&showFAQ=true&showU=true&showMyAccountDetails=true&bChannelId=12");
        String page = shadowOf((WebView) guard.findViewById(R.id.webv_guard)).getLastLoadedUrl();
        // The page URL starts with the package name followed by the OS version, in that order.
        assertTrue(page, page.startsWith("https://guard-page.example/index.html?packageName=com.solvania.pgsecureapp&osVersion=" + Build.VERSION.RELEASE));
        // isPremium is false before any callback. Checking the device ID between ampersands proves
        // it is a whole parameter and not the prefix of another one.
        assertTrue(page, page.contains("&isPremium=false&") && page.contains("&deviceId=" + GlobleMethodInfo.getDeviceID(context) + "&"));
        assertOpensHome(guard);
        // SUCCESS with lookupStatus 0 sets both the premium SDK flag and the static active-user
        // flag.
        assertTrue(GlobleMethodInfo.getingPremimSDK(context));
        assertTrue(GlobleMethodInfo.isActiveUser);
        assertEquals("96170111222", GlobleMethodInfo.getPhoneNo(context));
        assertEquals("96170111222", GlobleMethodInfo.getSubscribePhoneNumber(context));
        assertEquals("s3cret", GlobleMethodInfo.getPassword(context));
        // The successful callback also leaves the user marked as signed out.
        assertTrue(GlobleMethodInfo.isUserSignedOut(context));
        assertTrue(GlobleMethodInfo.isShowFAQ(context));
        assertTrue(GlobleMethodInfo.isShowUnsub(context));
        assertTrue(GlobleMethodInfo.isShowMyAccount(context));
        // bChannelId is kept as text, so 12 comes back as the string "12".
        assertEquals("12", GlobleMethodInfo.getBillingChannelId(context));

        // lookupStatus 1: subscribed, but the number's lookup failed
        guard = pageOpens("pgsecureapp://subscribe?result=SUCCESS&lookupStatus=1&msisdn=96170333444");
        assertOpensHome(guard);
        assertFalse(GlobleMethodInfo.isActiveUser);
        assertEquals("96170333444", GlobleMethodInfo.getSubscribePhoneNumber(context));
        // isActiveUser is static and outlives this test, so it is set back to true for the tests
        // that follow.
        GlobleMethodInfo.isActiveUser = true;
    }

    @Test
    public void otherCallbackLeavesUserFree() {
        Context context = TestDevice.context();
        GlobleMethodInfo.settingPremimSDK(context, true);
        // An https page on the guard site is not a callback: no screen starts and the premium flag
        // keeps the true set just above.
        Activity guard = pageOpens("https://guard-page.example/next.html");
        assertNull(shadowOf(guard).getNextStartedActivity());
        assertTrue(GlobleMethodInfo.getingPremimSDK(context));

        guard = pageOpens("pgsecureapp://subscribe?result=FAILED&MSISDN=96170111222");
        // FAILED also leads home, but isUsersPremium is false and the stored phone number stays
        // empty even though MSISDN was sent.
        assertOpensHome(guard);
        assertFalse(GlobleMethodInfo.isUsersPremium(context));
        assertEquals("", GlobleMethodInfo.getPhoneNo(context));
    }
}
