/*
 * Holds string constants, most of them key names such as msisdn, deviceId and packageName, plus a
 * few literal values. Nothing here is computed. Each value is a compile-time constant, so the
 * compiler inlines it into the classes that use it, and those classes must be recompiled after a
 * value changes.
 */
package com.solvania.pgsecureapp.model;

public class ConsDataParams {

    public static final String VERSION = "version";

    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_GUARD_REMOTE = "guardRemote";
    public static final String KEY_GUARDNAME = "pgflowName";
    public static final String KEY_MAD = "showMyAccountDetails";
    public static final String KEY_UNS = "showU";
    public static final String KEY_LANG = "lang";
    public static final String KEY_SHOWFAQ = "showFAQ";
    public static final String KEY_IN_APPPURCHASE = "inAppPurchases";
    public static final String KEY_IS_PREMIUM = "isPremium";
    public static final String KEY_REFERRING_LINK = "referringLink";
    public static final String KEY_DEVICE_ID = "deviceId";
    /**
     * Unlike the camel-case keys around it, this value is the upper-case word SUCCESS, so any
     * comparison against it must match that case.
     */
    public static final String KEY_SUCCESS = "SUCCESS";
    public static final String KEY_PLATFORM_ID = "platformId";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_TYPE_OF_BUILD = "typeOfBuild";
    public static final String KEY_GPSAD_ID = "gpsAdid";
    public static final String KEY_ADJUST_ID = "adjustId";
    public static final String KEY_APP_VERSION_CODE = "appVersionCode";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_MODEL = "model";
    public static final String KEY_ID_BILLING = "bChannelId";

    public static final String APP_TOKEN = "YOUR_APP_TOKEN";
    public static final String APPLookUpStatus = "lookupStatus";
    public static final String APPFlow_Name = "flowName";

    /**
     * INTERNAL and ADJUST hold capitalized values, not key names, and form a pair separate from
     * the KEY_ constants.
     */
    public static final String INTERNAL = "Internal";
    public static final String ADJUST = "Adjust";






}
