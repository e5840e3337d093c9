/*
 * Tests the upgrade screen against the in-app billing service, with the store played by a Binder
 * stub. installStore registers that stub with the shadow application, so binding to the billing
 * action in the store's package connects to the test's Store. When the action is declared
 * unbindable, the user stays free and no buy request is made. A store that already lists the
 * subscription makes the user subscribed as soon as the screen opens, and the screen closes. A
 * purchase goes through getBuyIntent and a simulated result, and a signed-out user is then sent to
 * sign in.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.navigation.NavigationView;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.view.activities.PremiumFeatureInfoActivity;
import com.solvania.pgsecureapp.view.activities.UserLoginSignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The upgrade screen: with no store on the phone the user stays free; a store played by the
 * test (its own billing Binder) makes the user subscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Both installStore and declareActionUnbindable key on this action, so the app's bind intent
     * must carry it to reach the stub.
     */
    private static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** The store as the test plays it: its subscriptions, and a buy screen. */
    private static class Store extends IInAppBillingService.Stub {
        /**
         * The product ids the store reports as owned. It is empty by default, so a new Store means
         * nothing has been bought.
         */
        final ArrayList<String> subscriptions = new ArrayList<>();

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", subscriptions);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            // Response code 0 means success to the billing client, so the app goes on to launch
            // BUY_INTENT.
            bundle.putInt("RESPONSE_CODE", 0);
            Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            // FLAG_IMMUTABLE is needed for PendingIntents on newer platform levels. Its launch is
            // recorded by the shadow activity as an IntentSender request.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }

    private static void installStore(Store store) {
        // The shadow matches bind requests by intent, so the package must be set here just as in
        // the app's bind intent.
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    private static int layoutDirectionOf(Activity activity) {
        // getRawLayoutDirection returns the root view's own setting, not the resolved one, so
        // INHERIT means no direction was forced.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getRawLayoutDirection();
    }

    @Test
    public void upgradeScreenWithoutStoreKeepsUserFree() {
        Context context = TestDevice.context();
        // Makes every bind with the billing action fail, standing for a phone with no store.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BILLING_BIND);
        Activity home = TestDevice.startHome().get();
        NavigationView drawer = home.findViewById(R.id.naviga_view);
        // Runs the drawer's selection handling directly, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_upgrade_to_premium, 0);
        Intent upgrade = TestDevice.nextStartedActivity(home, 1000);
        assertEquals(PremiumFeatureInfoActivity.class.getName(), upgrade.getComponent().getClassName());

        Activity premium = TestDevice.start(upgrade).get();
        assertEquals(View.LAYOUT_DIRECTION_INHERIT, layoutDirectionOf(premium));
        View button = premium.findViewById(R.id.button_google_wallet);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Lets delayed main-thread work run, so a buy request posted late would still show up
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(premium).getLastIntentSenderRequest());
        assertFalse(GlobleMethodInfo.isUsersPremium(premium));
        assertFalse(premium.isFinishing());

        // Once Arabic is saved as the language, a newly started upgrade screen forces
        // right-to-left.
        GlobleMethodInfo.saveLanguage(context, "ar");
        Activity arabic = TestDevice.start(new Intent(context, PremiumFeatureInfoActivity.class)).get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, layoutDirectionOf(arabic));
    }

    @Test
    public void storeWithSubscriptionSubscribesAndClosesTheScreen() {
        Store store = new Store();
        store.subscriptions.add(GlobleMethodInfo.GOOGLE_WALLET_SUBSCIPTION_ID);
        installStore(store);
        Activity premium = TestDevice.start(new Intent(TestDevice.context(), PremiumFeatureInfoActivity.class)).get();
        // The owned subscription is found while the screen opens, and the screen closes because
        // there is nothing left to sell.
        assertTrue(GlobleMethodInfo.isGoogleWalletSubscribed(premium));
        assertTrue(GlobleMethodInfo.isUsersPremium(premium));
        assertTrue(premium.isFinishing());
    }

    @Test
    public void purchaseSubscribesAndSignedOutUserSignsIn() {
        installStore(new Store());
        Context context = TestDevice.context();
        GlobleMethodInfo.setUserSignedOut(context, true);
        Activity premium = TestDevice.start(new Intent(context, PremiumFeatureInfoActivity.class)).get();
        // The empty store reports no purchases, so the user starts free.
        assertFalse(GlobleMethodInfo.isUsersPremium(premium));

        premium.findViewById(R.id.button_google_wallet).performClick();
        // The click requests the buy PendingIntent with WALLET_CODE as the request code. The
        // shadow also records its launch as a started activity with the purchase action.
        ShadowActivity.IntentSenderRequest buy = shadowOf(premium).getLastIntentSenderRequest();
        assertEquals(PremiumFeatureInfoActivity.WALLET_CODE, buy.requestCode);
        assertEquals("com.android.vending.billing.PURCHASE", shadowOf(premium).getNextStartedActivity().getAction());
        // The result carries a transaction id under the Wallet key for one.
        Intent paid = new Intent().putExtra(PaymentData.EXTRA_TRANSACTION_ID, "GPA.0001");
        // Delivers the result straight to the activity under the request code it used.
        shadowOf(premium).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, paid);

        assertTrue(GlobleMethodInfo.isGoogleWalletSubscribed(premium));
        // Completing the purchase clears the signed-out flag, opens sign-in and closes the upgrade
        // screen.
        assertFalse(GlobleMethodInfo.isUserSignedOut(premium));
        Intent signIn = shadowOf(premium).getNextStartedActivity();
        assertEquals(UserLoginSignUpActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(premium.isFinishing());
    }
}
