/*
 * Stores and reads app settings in one private SharedPreferences file through typed static helpers
 * keyed by the constants below. Each setter opens the file, writes one value and commits it
 * synchronously before returning. Each getter falls back to a fixed default when the key is
 * missing: 0 for int and long, "" for String and false for boolean. Because every helper uses
 * PREFS_SETTINGS, all keys share one namespace, so two constants with the same string would
 * overwrite each other.
 */
package com.solvania.pgsecureapp.model;

import android.content.Context;
import android.content.SharedPreferences;

public class PInfoData {

    public static final String PREFS_SETTINGS = "guardAppPref";
    /**
     * The string values, not the constant names, are what is stored; changing a value leaves data
     * saved under the old string unreachable.
     */
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_SUBSCRIBE_PHONE_NUMBER = "subscribePhoneNumber";
    public static final String KEY_LAST_LOGIN_NUMBER ="lastLoginNumber";

    public static final String KEY_LAST_TIME = "LastTime";
    public static final String KEY_LAST_PACKAGE = "LastPackage";
    public static final String KEY_LAST_LOAD_PACKAGE = "LastLoadPackage";

    public static final String KEY_PACKAGE_ID = "packageId";

    public static final String KEY_ATTEMPTS = "Attempts";
    public static final String KEY_TYPE = "Type";

    public static final String KEY_IS_USER_DEEPLINK = "isUserDeeplink";
    public static final String KEY_REFERRING_LINK = "referringLink";

    public static final String KEY_IS_OPEN_B_ACTIVITY = "isOpenBActivity";

    public static final String KEY_IN_APP_PURCHASE = "inapppurchase";
    public static final String KEY_REMOTE_ACCESS = "RemoteAccess";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_IS_LANGUAGE_CHANGED = "Lang_Chng";

    public static final String KEY_IS_SHOW_MY_ACCOUNT = "ShowMyAccount";
    public static final String KEY_IS_SHOW_FAQ = "ShowFAQ";
    public static final String KEY_IS_SHOW_UNSUB = "showUnsub";


    public static final String KEY_FACEBOOK_ID = "facebookId";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_RECOVER_EMAIL = "recoverEmail";

    public static final String SHARED_USER_SIGNED_OUT = "usersignedout";
    public static final String KEY_GUARD_NAME = "guardName";
    public static final String KEY_PASSWORD = "password";

    public static final String KEY_BACKUPPASS = "backuppassword";
    public static final String KEY_IS_SECOND_OPEN = "isSecondOpen";
    public static final String KEY_IS_SECURE_DONE = "isSecureDone";

    public static final String KEY_IS_BACK = "isBack";
    public static final String KEY_SIGN_OUT= "sign_out";

    public static final String KEY_LAST_ACTIVE_PROFILE = "lastActiveProfile";
    public static final String KEY_GUARD_REMOTE = "guardRemote";
    public static final String KEY_LOCKER = "locker";
    public static final String KEY_USERID = "user_id";

    public static final String KEY_PREMIUM_SDK = "isPremiumSDK";

    public static final String KEY_IS_GOOGLE_WALLET_SUBSCIBED = "isGoogleWalletSubscribed";

    public static final String KEY_SHAKE_PROFILE = "ShakeProfile";
    public static final String KEY_AUTO_START_PERMISSION = "autoStartPermission";

   public static final String KEY_ADVERTISING_ID="AdvertisingId";
    public static final String KEY_ADJUST_ID="adjustid";
    public static final String KEY_BILLING_CHANNEL_ID="BillingChannelId";

    /**
     * commit() blocks until the write reaches disk, and its success flag is ignored; apply() would
     * return sooner but save asynchronously.
     */
    public static void setStringPrefs(String Key, Context aContext, String value) {
        SharedPreferences preference = aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preference.edit();
        prefsEditor.putString(Key, value);
        prefsEditor.commit();
    }
    public static void setIntegerPref(String Key, Context aContext, int value) {
        SharedPreferences preference = aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preference.edit();
        prefsEditor.putInt(Key, value);
        prefsEditor.commit();
    }
    /**
     * A missing key and a stored 0 look the same; reading a key that was saved with another type
     * throws ClassCastException.
     */
    public static int getIntegerPref(String Key, Context aContext) {
        return aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getInt(Key, 0);
    }
    public static void setLongPref(String Key, Context aContext, long value)
    {
        SharedPreferences preference = aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preference.edit();
        prefsEditor.putLong(Key, value);
        prefsEditor.commit();
    }
    /**
     * A missing key gives "", so callers cannot tell it from an empty value that was saved.
     */
    public static String getStrPrefs(String Key, Context aContext) {
        return aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getString(Key,"");
    }
    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setBooleanPrefs(String Key, Context aContext, Boolean value) {
        SharedPreferences preference = aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preference.edit();
        prefsEditor.putBoolean(Key, value);
        prefsEditor.commit();
    }
    /**
     * Returns false when the key is absent.
     */
    public static boolean getBooleanPrefs(String Key, Context aContext) {
        return aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE). getBoolean(Key, false);
    }
    /**
     * Returns 0 when the key is absent, the same as a stored 0.
     */
    public static long getLongPref(String Key, Context aContext)
    {
        return aContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getLong(Key,0);
    }

}
