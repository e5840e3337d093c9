/*
 * Static helpers shared across the app. Most of them read or write one stored flag or string
 * through PInfoData, and each getter and setter pair shares a key such as "guardName", "language"
 * or "deviceId". The rest parse incoming deep links into those stored values, derive premium
 * status from two stored flags, check the overlay, accessibility and auto-start permissions, and
 * show the related dialogs. getPackageName and getDeviceIdFromDevice fill the store from the
 * system the first time it is empty, then return the cached value. The dialog helpers build
 * Android dialogs, so they must be called on the UI thread with a context that can show a window.
 */
package com.solvania.pgsecureapp.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.view.activities.SignUPwdActivity;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GlobleMethodInfo {

	/**
	 * In memory only and not persisted, unlike the flags below that go through PInfoData.
	 */
	public static boolean isActiveUser = true;

	public static boolean isTestFullFeature = false;

	public static String GOOGLE_WALLET_SUBSCIPTION_ID = "com.solvania.pgsecureapp.subscriptionsfeatures";


	/**
	 * Returns a boxed Boolean. isMobilSDKPremium and isUsersPremium unbox it.
	 */
	public static Boolean getingPremimSDK(Context context){
		return PInfoData.getBooleanPrefs("isPremiumSDK",context);
	}

	public static void settingPremimSDK(Context context,boolean isPremiumSDK){
		PInfoData.setBooleanPrefs("isPremiumSDK",context,isPremiumSDK);
	}

	public static Boolean getingInAppPurchase(Context context){
		return PInfoData.getBooleanPrefs("inapppurchase",context);
	}


	public static void setingInAppPurchase(Context context,boolean isPremium){
		PInfoData.setBooleanPrefs("inapppurchase",context,isPremium);
	}



	public static String getReferringLink(Context context){
		return PInfoData.getStrPrefs("referringLink",context);
	}

	public static void setGuardName(Context context,String guardname){
		PInfoData.setStringPrefs("guardName",context,guardname);
	}

	public static String getGuardName(Context context){
		return PInfoData.getStrPrefs("guardName",context);
	}

	/**
	 * Only non-premium users are changed. A pgflowName of "inAppPurchases" sets the in-app
	 * purchase flag. Any other non-empty value becomes the guard name and clears that flag. In
	 * both cases the URL-encoded full link is stored as the referring link and the user is marked
	 * as a deep link user. A missing pgflowName throws inside the inner try and is swallowed, so
	 * guardRemote is still checked afterwards.
	 */
	public static void processAdjustParms(Context context,Uri uri){

		try {

			if(!isUsersPremium(context)){
				try {
					boolean inAppPurchases = uri.getQueryParameter("pgflowName").equals("inAppPurchases");
					if(inAppPurchases){

						setingInAppPurchase(context,true);
						String deeplinkLink =URLEncoder.encode(uri.toString(), "UTF-8");
						setReferringLink(context,deeplinkLink);
						setGuardName(context,"inAppPurchases");
						setUserDeeplink(context,true);

					}else if(!uri.getQueryParameter("pgflowName").equals("")) {

						setGuardName(context,uri.getQueryParameter("pgflowName"));
						setUserDeeplink(context,true);
						String deeplinkLink =URLEncoder.encode(uri.toString(), "UTF-8");
						setReferringLink(context,deeplinkLink);
						setingInAppPurchase(context,false);

					}
				} catch (Exception ex) {
				}
				// Only a host of the app's own servers (GeneralParams) is taken from a link.
				String remoteHost = Uri.parse("https://" + uri.getQueryParameter("guardRemote")).getHost();
				if (!uri.getQueryParameter("guardRemote").equals("")
						&& (Uri.parse(GeneralParams.DOMAIN_URL).getHost().equals(remoteHost) || Uri.parse(GeneralParams.ENDP_URL).getHost().equals(remoteHost))) {

					setRemoteUrl(context,"https://" + uri.getQueryParameter("guardRemote"));
				}
			}
		}catch (Exception ex){


		}

	}

	/**
	 *
	 * @return true if app is have connectivity
	 */
	public static boolean   isUserOnline(Context context){
		// Returns false when the connectivity service or the active network is unavailable. A
		// network that is still connecting counts as online.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null && cm.getActiveNetworkInfo() != null) {

			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		return false;
	}


    /**
     * Gives the same answer as getingPremimSDK, only as a primitive.
     */
    public static boolean isMobilSDKPremium(Context context){
        if(getingPremimSDK(context))
            return true;
        else
            return false;

    }

	/**
	 * The SDK premium flag is checked first and the wallet subscription flag second; either one
	 * makes the user premium. Any exception, including unboxing a null flag, gives false.
	 */
	public static boolean isUsersPremium(Context context){
		try {
			if(getingPremimSDK(context)){
				return true;
			}
			else {
				if(isGoogleWalletSubscribed(context)){
					return true;
				}else {
					return false;
				}
			}
		}catch (Exception ex){
			return false;
		}

    }

	public static boolean isOpenDataBActivity(Context context){
		return PInfoData.getBooleanPrefs("isOpenBActivity",context);
	}





	/**
	 * Decodes the link, then returns everything after the last "text_to_speech=". For example,
	 * "...%26text_to_speech%3Dhello" decodes and yields "hello". Any text that follows, including
	 * other parameters, stays in the result.
	 */
	public static String getTextToSpeech(String deeplink){
		String message="";
		try {
			String decodedString = URLDecoder.decode(deeplink, "UTF-8");
			return decodedString.substring(( decodedString.lastIndexOf("text_to_speech=")+"text_to_speech=".length() ));
		}catch (Exception ex){

		}
		return message;
	}


	/**
	 * getVibrationTime
	 * @param deeplink
	 * @return vibration time in milliseconds, 5000 by default
	 */
	public static int getVibrationTime(String deeplink){
		// For example, a decoded link ending in "vibration_nb=3" gives 3000 ms. A suffix that is
		// not a number makes parseInt throw, so the 5000 ms default is kept.
		int number=5000;
		try {
			String decodedString = URLDecoder.decode(deeplink, "UTF-8");
			String str=decodedString.substring(( decodedString.lastIndexOf("vibration_nb=")+"vibration_nb=".length() ));
			number=Integer.parseInt(str)*1000;
		}catch (Exception ex){

		}
		return number;

	}


	/**
	 * Lets the activity show over the lock screen. ACQUIRE_CAUSES_WAKEUP turns the screen on at
	 * acquire, and ON_AFTER_RELEASE keeps it lit a little after the immediate release, so no wake
	 * lock is held once this returns.
	 */
	public static void shineRisesApp(Activity activity){
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakeup!");
		wl.acquire();
		wl.release();
	}


    @RequiresApi(api = 17)
    public static void setLanguage(Context context) {

        try {
            String languageToLoad =getLanguage(context); // your language
            // Only a stored, non-empty code is applied. Views already inflated keep their old
            // strings until they are recreated.
            if(languageToLoad!=null && languageToLoad.length()>0){
                Locale locale = new Locale(languageToLoad);
                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(locale);
                } else {
                    conf.locale = locale;
                }
                res.updateConfiguration(conf, dm);

            }else {
                // On first use nothing is applied; the first two characters of the default locale
                // are stored instead. For example, "en_US" saves "en", which the next call then
                // applies.
                saveLanguage(context,Locale.getDefault().toString().substring(0, 2));
            }

        }catch (Exception ex){

        }

    }

	/**
	 * set autostart permission
	 * @param autoStartPermission	is having premission
	 * @param context				context value
	 */
	public static void setAutoStartPermission(Context context,boolean autoStartPermission){
		PInfoData.setBooleanPrefs("autoStartPermission",context,autoStartPermission);

	}

	/**
	 * is autostart permission granted
	 */
	public static boolean  isAutoStartPermission(Context context){
		return PInfoData.getBooleanPrefs("autoStartPermission",context);

	}

	/**
	 * @facebkID to return the facebook id
	 */
	public static String getFacebookID(Context context){
		return PInfoData.getStrPrefs("facebookId",context);
	}

	/**
	 * @getCurrentTime to get current time.
	 * @return current date as dd-MMM-yyyy
	 */
	public static String getCurrentTime(){

		// Uses the default locale, so the month abbreviation follows the device language. Only the
		// date is returned, and the println goes to standard output.
		Calendar calendar = Calendar.getInstance();
		System.out.println("Current time => " + calendar.getTime());
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		return df.format(calendar.getTime());
	}

    /**
     * to set language.
     * @param context
     */
    public static void saveLanguage(Context context,String language){
        PInfoData.setStringPrefs("language",context,language);
    }

    /**
     * to get language.
     * @param context
     */
    public static String getLanguage(Context context){
        return PInfoData.getStrPrefs("language",context);
    }

	/**
	 * saveSecureDone
	 * @param context
	 * @param secureDone
	 */

	public static void saveSecureDone(Context context,boolean secureDone){
		PInfoData.setBooleanPrefs("isSecureDone",context,secureDone);
	}

	/**
	 * isSecureDone
	 * @param context
	 */
	public static boolean isSecureDone(Context context){
		return  PInfoData.getBooleanPrefs("isSecureDone",context);
	}

	/**
	 * @saveLastLoadPackage method to save the last load package name
	 * @param context
	 * @param activityPckName
	 */
	public static void saveLastLoadPackage(Context context,String activityPckName){
		PInfoData.setStringPrefs("LastLoadPackage",context,activityPckName);
	}

	public static String getLastLoadPackage(Context context){
		return PInfoData.getStrPrefs("LastLoadPackage",context);
	}

	/**
	 *saveLastActiveProfile save the last active profile id
	 * @param context
	 */
	public static void saveLastActiveProfile(Context context,int profileId){
		PInfoData.setIntegerPref("lastActiveProfile",context,profileId);
	}

	/**
	 * getLastActiveProfile
	 * @param context
	 */
	public static int getLastActiveProfile(Context context){

		return PInfoData.getIntegerPref("lastActiveProfile",context);
	}

	/**
	 * @countRound rounds the value half up to the given scale and returns its integer part.
	 * @param value
	 * @param decimal
	 * @return
	 */
	public static int countRound(float value,int decimal){
		// Going through Float.toString avoids the long binary expansion of the float. For example,
		// 2.5 at scale 0 rounds to 3, and 2.96 at scale 1 becomes 3.0, whose integer part is 3.
		BigDecimal bigDecimal=new BigDecimal(Float.toString(value));
		bigDecimal=bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP);
		return  bigDecimal.intValue();
	}


	/**
	 * @return false if the auto-start permission dialog was shown
	 */
	public static boolean hasAutoStartPermission(Context context ){
		// Once the stored flag is true, this returns true without any further checks. Otherwise a
		// known manufacturer gets its own auto-start settings screen as the target. Any other
		// manufacturer is marked as granted straight away.
		try {
			if(!isAutoStartPermission(context)){
				Intent intent = new Intent();
				String manufacturer = android.os.Build.MANUFACTURER;
				if ("xiaomi".equalsIgnoreCase(manufacturer)) {
					intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
				}else if ("vivo".equalsIgnoreCase(manufacturer)) {
					intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
				}
				else if ("huawei".equalsIgnoreCase(manufacturer)) {
					intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
				}
				else if ("oppo".equalsIgnoreCase(manufacturer)) {
					intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
				}else {

					setAutoStartPermission(context,true);
					return true;
				}
				// When no activity resolves for that component, this returns true without storing
				// the flag, so the check runs again on the next call.
				List<ResolveInfo> list =  context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if  (list.size() > 0){
					AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
					builder.setMessage( context.getString( R.string.auto_start_permission_dialog_message));
					builder.setCancelable(false);
					builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// The flag is saved before the screen is launched, so a failed launch
							// is swallowed and the dialog is still never shown again.
							setAutoStartPermission(context,true);
							try {
								context.startActivity(intent);
							} catch (Exception e) {
							}
						}
					});

					AlertDialog alertDialog=builder.create();
					alertDialog.show();
					// Returns false right after showing the dialog, without waiting for the user's
					// answer.
					return  false;
				}else {
					return true;
				}
			}else {
				return  true;
			}

		}catch (Exception ex){

		}
		// Reached only when an exception is caught; errors are treated as granted.
		return true;

	}


	/**
	 * Shows a dialog asking the user to set an app lock.
	 * @param context
	 */
	public static void alertsForAppLock(final Context context){

		// The context must be an Activity, because OK casts it in order to finish it. Cancel only
		// dismisses the dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setMessage( context.getString( R.string.set_app_lock));
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Opens SignUPwdActivity and closes the current activity, so the caller's screen
				// does not stay on the back stack.
				Intent intent=new Intent(context, SignUPwdActivity.class);
				context.startActivity(intent);
				((Activity)context).finish();
			}
		});
		builder.setNegativeButton(context.getString(R.string.cancel),null);
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}


	/**
	 * @return boolean is having permission to draw.
	 */
	public static boolean hasManageOverlayPermission(Context context){
		try {
			// Returns false only when the API level is 23 or higher, drawing over other apps is
			// not allowed, and the overlay settings screen can be resolved. The screen itself is
			// not opened here. Every other case, including exceptions, gives true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(context)){
					Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
					if (i.resolveActivity(context.getPackageManager()) != null) {
						return false;
					} else {
						return true;
					}
				}
			}
		}catch (Exception ex){

		}
		return true;
	}

	/**
	 * @return boolean is this app's accessibility service enabled.
	 * @true if accessbilty premission have
	 * @false if accessbilty premission not have
	 */
	public static boolean hasAccessibilityPermission(Context context){
		// Stays 0 when the setting does not exist, and the method then returns false.
		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);

		} catch (Settings.SettingNotFoundException e) {

		}
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();
					// Each colon-separated entry has the form "package/service". Only the package
					// part is compared, ignoring case, against getPackageName, which may return a
					// stored packageId rather than the live package name.
					String[] ss = accessibilityService.split("/");
					if (ss[0].equalsIgnoreCase(getPackageName(context))) {
						return true;
					}
				}
			}
		}

		return false;

	}


	/**
	 * @checkBackupPwd checks the backup pwd
	 * @return true if a backup pwd is set or the lock type does not need one
	 */
	private static boolean isBackUpPasswordSet(Context context){
		try {
			boolean isNeedOrNot=false;
			String backupPassword=PInfoData.getStrPrefs("backuppassword",context);
			if(!backupPassword.equals("")){
				isNeedOrNot=true;
			}
			int setLockType=PInfoData.getIntegerPref("Type",context);
			if(setLockType!=1){
				isNeedOrNot=true;
			}
			return isNeedOrNot;
		}catch (Exception ex){
			return true;
		}

	}


	/**
	 * @chkForPattern checks the pattern is presnt or not.
	 * @return true if ther is pattern
	 */
	public static boolean chkForPattern(Context context){
		// True only when isBackUpPasswordSet and isPasswordSet are both true.
		boolean isNeedOrNot=true;
		if(!isBackUpPasswordSet(context)){
			isNeedOrNot=false;
		}
		if(!isPasswordSet(context)){
			isNeedOrNot=false;
		}
		return isNeedOrNot;
	}


	/**
	 * @isPasswordSet checks whether a lock password is stored.
	 * @param context
	 * @return
	 */
	private static boolean isPasswordSet(Context context){
		try {
			// An empty stored lock value, or any exception while reading it, counts as no
			// password.
			String lock=PInfoData.getStrPrefs("locker",context);
			if(lock.equals("")){
				return false;
			}else {
				return true;
			}
		}catch (Exception ex){
			return false;
		}
	}

	public static void setSecondOpen(Context context,boolean isSecondOpen){
		PInfoData.setBooleanPrefs("isSecondOpen",context,isSecondOpen);
	}

	public static boolean  isSecondOpen(Context context){
		return (PInfoData.getBooleanPrefs("isSecondOpen",context));
	}

    public static String getPackageID(Context context){
        return PInfoData.getStrPrefs("packageId",context);
    }

    public static void setPackageID(Context context,String packageId){

        PInfoData.setStringPrefs("packageId",context,packageId);

    }

	public static String getPackageName(Context context){
		// Returns the stored packageId when it is non-empty. Otherwise it reads the live package
		// name and saves it, so later calls use the stored value. A null context returns "".
		String packageId=getPackageID(context);
		if(packageId!=null && !packageId.isEmpty()){
			return packageId;
		}else {
			String packageName = "";
			try {
				if (context != null) {
					packageName=context.getPackageName();
					setPackageID(context,packageName);
				}
			} catch (Exception ex) {

			}
			return packageName ;
		}
	}

	/*
	getting the version code
	 */
	public static int getAppVersionCode(){
		// Always 1, no matter which build is installed.
		return 1;
	}
	/*
	to get the deviceId
	 */
	public static String getDeviceID(Context context){
		return PInfoData.getStrPrefs("deviceId",context);
	}

	/*
	to set the deviceId
	 */
	public static void setDeviceID(Context context,String deviceId){
		PInfoData.setStringPrefs("deviceId",context,deviceId);
	}
	/*
	reads the device id from the device only once and caches it
	 */
	public static String getDeviceIdFromDevice(Context context){

		// Returns the cached ANDROID_ID when there is one. An empty or missing ANDROID_ID yields
		// "", and since an empty cached value counts as absent, the system setting is read again
		// on the next call.
		String deviceId = getDeviceID(context);
		if (deviceId != null && !deviceId.isEmpty()) {

			return deviceId;
		} else {
			String an_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (an_id != null && !an_id.isEmpty()) {

				setDeviceID(context,an_id);

			}else {

				if(an_id==null){

					an_id="";
					setDeviceID(context,an_id);
				}

			}

			return an_id;

		}

	}

	public static String getSubscribePhoneNumber(Context context){
		return PInfoData.getStrPrefs("subscribePhoneNumber",context);
	}

	public static void setSubscribePhoneNumber(Context context,String phoneNo){
		PInfoData.setStringPrefs("subscribePhoneNumber",context,phoneNo);
	}

	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		// Removes every space, so a model "Model X 2" becomes "ModelX2".
		return Build.MODEL.replace(" ","");

	}



	public static Boolean isShowFAQ(Context context){
		return PInfoData.getBooleanPrefs("ShowFAQ",context);
	}


	public static Boolean isShowMyAccount(Context context){

		return PInfoData.getBooleanPrefs("ShowMyAccount",context);

	}

	public static void setIsShowMyAccount(Context context,boolean isShow){
		PInfoData.setBooleanPrefs("ShowMyAccount",context,isShow);
	}

	public static Boolean isShowUnsub(Context context){
		return PInfoData.getBooleanPrefs("showUnsub",context);
	}

	public static void setIsShowUnsub(Context context,boolean isShow){
		PInfoData.setBooleanPrefs("showUnsub",context,isShow);
	}


	public static void setIsShowFAQ(Context context,boolean isShow){
		PInfoData.setBooleanPrefs("ShowFAQ",context,isShow);
	}

	public static void setReferringLink(Context context,String link){
		PInfoData.setStringPrefs("referringLink",context,link);
	}

	public static void setUserDeeplink(Context context,boolean isDeeplinkUser){
		PInfoData.setBooleanPrefs("isUserDeeplink",context,isDeeplinkUser);
	}

	public static boolean isUserDeeplink(Context context){
		return PInfoData.getBooleanPrefs("isUserDeeplink",context);
	}

	public static String getAdverID(Context context){
		return PInfoData.getStrPrefs("AdvertisingId",context);
	}

	public static void setAdvertiID(Context context,String advertiId){
		PInfoData.setStringPrefs("AdvertisingId",context,advertiId);
	}

	public static void setBillingChannelId(Context context,String billChannelId){
		PInfoData.setStringPrefs("BillingChannelId",context,billChannelId);
	}

	public static String getBillingChannelId(Context context){
		return PInfoData.getStrPrefs("BillingChannelId",context);
	}

	/**
	 * Derived, not stored: a user counts as organic exactly when the deep link flag set by
	 * processAdjustParms is false.
	 */
	public static boolean isOrganic(Context context){
		return !isUserDeeplink(context);
	}

	public static void setAdjustId(Context context,String adjustId){
		PInfoData.setStringPrefs("adjustid",context,adjustId);
	}

	public static String getAdjustId(Context context){
		return PInfoData.getStrPrefs("adjustid",context);
	}

	public static void setGoogleWalletSubscibe(Context context,boolean isSubscribed){
		PInfoData.setBooleanPrefs("isGoogleWalletSubscribed",context,isSubscribed);
	}

	public static boolean isGoogleWalletSubscribed(Context context){
		return PInfoData.getBooleanPrefs("isGoogleWalletSubscribed",context);
	}

	public static boolean isUserSignedOut(Context context){
		return PInfoData.getBooleanPrefs("usersignedout",context);
	}
	public static void setUserSignedOut(Context context,boolean isUserSignedOut){
		PInfoData.setBooleanPrefs("usersignedout",context,isUserSignedOut);
	}


	public static String getRemoteUrl(Context context){
		return PInfoData.getStrPrefs("guardRemote",context);
	}

	public static void setRemoteUrl(Context context,String guardRemote){
		PInfoData.setStringPrefs("guardRemote",context,guardRemote);
	}


	public static String getPhoneNo(Context context){
		return PInfoData.getStrPrefs("phoneNumber",context);
	}

	public static void savePhoneNumber(Context context,String phoneNumber){
		PInfoData.setStringPrefs("phoneNumber",context,phoneNumber);
	}

	public static void setLastLoginPhoneNumber(Context context,String phoneNumber){
		PInfoData.setStringPrefs("lastLoginNumber",context,phoneNumber);
	}

	public static String getLastLoginPhoneNumber(Context context){
		return PInfoData.getStrPrefs("lastLoginNumber",context);
	}

	public static String getPassword(Context context){
		return PInfoData.getStrPrefs("password",context);
	}

	public static void savePassword(Context context,String password){
		PInfoData.setStringPrefs("password",context,password);
	}

	/*
	method to display alert
	 */
	public static void alert(Context context,String title,String message) {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);

		// An empty title leaves the dialog without a title line.
		if(!(title.length()==0)){
			alert.setTitle(title);
		}
		alert.setMessage(message);
		// The neutral button has no listener, so tapping it only dismisses the alert.
		alert.setNeutralButton(context.getString(R.string.ok), null);
		alert.create().show();
	}

	/**
	 * Always 1; nothing is read from the build.
	 */
	public static int getTypeOfBuild(){
		return 1;
	}

	
}
