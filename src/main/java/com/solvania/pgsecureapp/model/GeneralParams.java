/*
 * Holds app-wide constants and a few shared mutable values. These are the integer codes, ringer
 * mode names, server endpoint URLs with their fixed query strings, a broadcast action name, locale
 * codes, and two matching lists of messaging app packages and display names. It also holds one
 * helper that shows a dialog with a single OK button. Each URL is put together once, when the
 * class loads, from DOMAIN_URL and PLATFORMID, so changing either of those changes every endpoint.
 */
package com.solvania.pgsecureapp.model;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solvania.pgsecureapp.R;

public class GeneralParams {

    /**
     * REMOTE_ACCESS to DEVICE_ADMIN are the distinct values 0 to 3. FROM_SPLASH and PROFILE both
     * reuse 1, so a comparison that mixes them with these codes cannot tell them from
     * MANAGE_OVERLAY.
     */
    public static final int REMOTE_ACCESS=0;
    public static final int MANAGE_OVERLAY=1;
    public static final int ACCESSIBILITY=2;
    public static final int DEVICE_ADMIN=3;
    public static final int FROM_SPLASH=1;
    public static final int PROFILE=1;

    /**
     * Plain display or comparison strings. They are stored as given and are not mapped to any
     * platform ringer constant here.
     */
    public static final String VIBRATE = "Vibrate";
    public static final String SILENT = "Silent";
    public static final String NORMAL = "Normal";

    public static final String ShakeActivity = "ShakeActivity";

    // Default title  of the Actionbar
    public static String ActionBarTitle = "Phone Guard Secure";

    /**
     * Each API URL below starts with this base. CheckUser, FAQ and phone verification end in "&"
     * so callers can append more parameters directly. AppsLogs and ContactsLogs carry no query
     * string at all.
     */
    public static final String DOMAIN_URL = "https://api.example/guard/Apis/";
    /**
     * PLATFORMID is declared further down, but it is a compile-time constant, so this qualified
     * forward reference is inlined and the URL ends in "platformId=1".
     */
    public static final String URL_SIGNIN_SIGNUP = DOMAIN_URL+"Login?apisource=0&packageid=com.solvania.pgsecureapp&platformId="+GeneralParams.PLATFORMID;
    public static final String URL_FORGOT_PASSWORD= DOMAIN_URL+"ForgetPassword?apisource=0&packageid=com.solvania.pgsecureapp&platformId="+GeneralParams.PLATFORMID;
    public static final String URL_CHANGE_PASSWORD= DOMAIN_URL+"restorepincode?apisource=0&packageid=com.solvania.pgsecureapp&platformId="+GeneralParams.PLATFORMID;
    public static final String URL_UPDATE_PASSWORD= DOMAIN_URL+"UpdatePassword?apisource=0&packageid=com.solvania.pgsecureapp&platformId="+GeneralParams.PLATFORMID;
    public static final String URL_CHECK_USER= DOMAIN_URL+"CheckUser?apisource=0&packageid=com.solvania.pgsecureapp&platformId=" +GeneralParams.PLATFORMID+ "&";
    public static final String URL_APP_LIST = DOMAIN_URL+"AppsLogs";
    public static final String PROFILE_ID = "profileId";
    public static final String URL_CONTACT_BACKUP = DOMAIN_URL+"ContactsLogs";
    public static final String URL_GET_FAQ= DOMAIN_URL+"FAQ?apisource=0&packageid=com.solvania.pgsecureapp&platformId="+GeneralParams.PLATFORMID+"&";
    /**
     * Besides DOMAIN_URL, this host is the only other one GlobleMethodInfo.processAdjustParms
     * accepts for a remote URL taken from a deep link.
     */
    public static final String ENDP_URL = "https://endpoint.example";
    public static final String URL_DEACTIVATE= DOMAIN_URL+"deactivate?apisource=0&packageid=com.solvania.pgsecureapp&platformId="+GeneralParams.PLATFORMID;
    public static final String URL_PHONE_VERIFICATION = DOMAIN_URL + "InAppPhoneNumberVerification?apisource=0&packageid=com.solvania.pgsecureapp&platformId=" + GeneralParams.PLATFORMID + "&";
    public static final String URL_PRIVACY_POLICY = "https://privacy.example/policy";

    public static final String PROTECTED_PACKAGE_NAME = "protectedpackagename";

    public static final String RESTRICTED_APP_STARTED_BROADCAST = "com.solvania.pgsecureapp.receiversdata.RESTRICTED_APP_STARTED";
    /**
     * Kept in memory only, so it starts empty each time the process starts.
     */
    public static String LastSSID = "";
    public static final String PLATFORMID="1";
    public static final String version="2";
    /**
     * REMOTE_ACT ("1") and REMOTE_DISS ("2") are string codes and must stay distinct from each
     * other.
     */
    public static final String REMOTE_DISS="2";
    public static final String REMOTE_ACT="1";
    public static final String FragmentTimeLock="FragmentTimeLock";

    /**
     * Two-letter language codes of the kind GlobleMethodInfo.setLanguage passes to new Locale().
     */
    public static final String LOCALE_ARABIC = "ar";
    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_DANISH = "da";
    public static final String LOCALE_DUTCH = "nl";
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_GREEK = "el";
    public static final String LOCALE_IRISH = "ga";
    public static final String LOCALE_ITALIAN = "it";
    public static final String LOCALE_NORWEGIAN = "no";
    public static final String LOCALE_PORTUGUESE = "pt";
    public static final String LOCALE_RUSSIAN = "ru";
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_SWEDISH = "sv";



    // Save selected item in navigation drawer.
    public static int SelectedDrawerItemPosition;

    /**
     * Parallel to AllChatAppName: index i in both arrays describes the same app. Both hold 19
     * entries, so an insertion or removal must be made at the same index in each.
     */
    public static final String[] AllChatAppPackageName = {"com.whatsapp", "com.liquable.nemo", "com.facebook.orca",
            "com.bsb.hike", "com.google.android.talk", "com.maaii.maaii", "com.bbm", "com.rounds.android",
                                                          "com.snapchat.android", "com.skype.raider", "com.viber.voip",
                                                          "jp.naver.line.android", "com.nimbuzz", "com.tencent.mm",
                                                          "com.sec.chaton", "com.rebelvox.voxer", "org.telegram.messenger",
                                                          "com.google.android.apps.messaging", "com.yahoo.mobile.client.android.im"};

    public static final String[] AllChatAppName = {"WhatsApp", "Cubie " , "MessengerFacebook", "HikeMessenger",
            "Hangouts", "Maaii Free Calls and Messages", "BBM","Rounds Video Chat Call and Text", "Snapchat",
            "Skype", "Viber" , "LINE Free Calls & Messages", "Nimbuzz Messenger and Free Calls", "WeChat",
            "ChatON", "Voxer Walkie Talkie Messenger", "Telegram", "Messenger", "Yahoo Messenger"};

    /**
     * The OK listener does nothing, so tapping OK only dismisses the dialog. The context must be
     * able to host a dialog window, such as an Activity.
     */
    public static void alertDialog(Context context, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

}
