/*
 * Checks that a browsable view link with the app's scheme resolves to the splash screen, and that
 * the splash reads the link's query parameters into stored state before opening either the guard
 * page or the upgrade screen. openLink resolves and launches the link. Each test then reads the
 * next screen started and the values GlobleMethodInfo reports for the same context. The second
 * test passes links straight to processAdjustParms and reads values back out of the stored
 * referring link.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.view.activities.PremiumFeatureInfoActivity;
import com.solvania.pgsecureapp.view.activities.SecureDataActivity;
import com.solvania.pgsecureapp.view.activities.SplashInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/**
 * Deep links (scheme app_scheme): the splash screen takes them, keeps the flow they name and
 * opens the guard page, or the upgrade screen for the in-app purchase flow.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Opens the link as a browser does and returns the splash screen that takes it. */
    private static Activity openLink(String link) {
        Context context = TestDevice.context();
        // The BROWSABLE category matters because browsers only deliver links to activities whose
        // intent filter lists it, so resolution here matches what a browser would reach.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no filter matches, so a link the app does not claim
        // fails here with a NullPointerException before the assertion below.
        ActivityInfo taker = context.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(SplashInfoActivity.class.getName(), taker.name);
        // The resolved component is set on the intent so the launch starts exactly the activity
        // the package manager chose.
        return TestDevice.start(view.setComponent(new ComponentName(taker.packageName, taker.name))).get();
    }

    @Test
    public void flowLinkOpensGuardPage() throws Exception {
        Context context = TestDevice.context();
        String link = "pgsecureapp://open?pgflowName=summerFlow&guardRemote=endpoint.example";
        Activity splash = openLink(link);
        Intent next = TestDevice.nextStartedActivity(splash, 2000);
        assertEquals(SecureDataActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(GlobleMethodInfo.isUserDeeplink(context));
        assertFalse(GlobleMethodInfo.getingInAppPurchase(context));
        assertEquals("summerFlow", GlobleMethodInfo.getGuardName(context));
        // The referring link is the whole link, scheme and query included, stored URL-encoded in
        // UTF-8.
        assertEquals(URLEncoder.encode(link, "UTF-8"), GlobleMethodInfo.getReferringLink(context));
        assertEquals("https://endpoint.example", GlobleMethodInfo.getRemoteUrl(context));
        // A later link with a different guardRemote does not replace the remote URL already
        // stored; the first value is kept.
        GlobleMethodInfo.processAdjustParms(context, Uri.parse("pgsecureapp://open?pgflowName=summerFlow&guardRemote=other.example"));
        assertEquals("https://endpoint.example", GlobleMethodInfo.getRemoteUrl(context));
    }

    @Test
    public void storedLinkGivesItsSpeechTextAndVibrationTime() {
        Context context = TestDevice.context();
        GlobleMethodInfo.processAdjustParms(context, Uri.parse("pgsecureapp://open?pgflowName=summerFlow&text_to_speech=Hello"));
        // getTextToSpeech reads the text_to_speech value out of the stored referring link string,
        // so this passing also shows that processAdjustParms replaced the stored link.
        assertEquals("Hello", GlobleMethodInfo.getTextToSpeech(GlobleMethodInfo.getReferringLink(context)));
        GlobleMethodInfo.processAdjustParms(context, Uri.parse("pgsecureapp://open?pgflowName=summerFlow&vibration_nb=3"));
        // vibration_nb=3 comes back as 3000, which is the link value times 1000.
        assertEquals(3000, GlobleMethodInfo.getVibrationTime(GlobleMethodInfo.getReferringLink(context)));
    }

    @Test
    public void inAppPurchasesLinkOpensUpgradeScreen() {
        Context context = TestDevice.context();
        Activity splash = openLink("pgsecureapp://open?pgflowName=inAppPurchases");
        Intent next = TestDevice.nextStartedActivity(splash, 2000);
        assertEquals(PremiumFeatureInfoActivity.class.getName(), next.getComponent().getClassName());
        // The upgrade screen gets the int extra from=1. Zero is only the default used when the
        // extra is absent.
        assertEquals(1, next.getIntExtra("from", 0));
        assertTrue(splash.isFinishing());
        assertTrue(GlobleMethodInfo.isUserDeeplink(context));
        assertTrue(GlobleMethodInfo.getingInAppPurchase(context));
        assertEquals("inAppPurchases", GlobleMethodInfo.getGuardName(context));
        // Taking the purchase flow does not by itself make the user premium.
        assertFalse(GlobleMethodInfo.isUsersPremium(context));
    }
}
