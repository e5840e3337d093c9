package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.view.activities.PremiumFeatureInfoActivity;
import com.solvania.pgsecureapp.view.activities.SecureDataActivity;
import com.solvania.pgsecureapp.view.activities.ShakeHandleActivity;
import com.solvania.pgsecureapp.view.fragments.TimeLockInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The premium features of the home screen's drawer: shake lock and time lock offer the upgrade
 * to a free user and open for a premium one.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumGatesTest {

    private static AppCompatActivity home() {
        return (AppCompatActivity) TestDevice.startHome().get();
    }

    /** Taps a drawer item of the home screen. */
    private static void tap(AppCompatActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.naviga_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        TestDevice.settle();
    }

    /** Taps a premium drawer item, checks the upgrade dialog and accepts it; returns the screen it opens. */
    private static String upgradeOffered(AppCompatActivity home, int item) {
        tap(home, item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.upgrade_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        return TestDevice.nextStartedActivity(home, 1000).getComponent().getClassName();
    }

    @Test
    public void freeUserIsOfferedTheUpgrade() {
        AppCompatActivity home = home();
        assertEquals(PremiumFeatureInfoActivity.class.getName(), upgradeOffered(home, R.id.nav_shake_lock));
        assertEquals(PremiumFeatureInfoActivity.class.getName(), upgradeOffered(home, R.id.nav_time_lock));

        // a user who came by a guard deep link subscribes on the guard page
        Context context = TestDevice.context();
        GlobleMethodInfo.setUserDeeplink(context, true);
        assertEquals(SecureDataActivity.class.getName(), upgradeOffered(home, R.id.nav_time_lock));
    }

    @Test
    public void premiumUserReachesShakeAndTimeLock() {
        GlobleMethodInfo.settingPremimSDK(TestDevice.context(), true);
        GlobleMethodInfo.isActiveUser = true;
        AppCompatActivity home = home();
        tap(home, R.id.nav_shake_lock);
        assertEquals(ShakeHandleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tap(home, R.id.nav_time_lock);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TimeLockInfoFragment);
        assertNotNull(home.findViewById(R.id.listv_time));
    }
}
