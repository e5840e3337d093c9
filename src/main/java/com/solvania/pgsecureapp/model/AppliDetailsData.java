/*
 * Describes one installed app (name, package, icon, profile id, lock and secure flags) and offers
 * two static lookups through PackageManager. getAppInfoByPackageName resolves one package to a
 * name and package pair, or null on any failure. getApplicationsList first clears the stored app
 * table via DatabseFunc. It then walks the installed packages that have a launch intent, skips
 * this app's own package, and both returns the entries and stores each one through
 * DatabseFunc.storeApps. The static strings hold key names; the instance fields are plain data
 * with setters.
 */
package com.solvania.pgsecureapp.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.solvania.pgsecureapp.database.DatabseFunc;

import java.util.ArrayList;
import java.util.List;

public class AppliDetailsData {
    /**
     * Candidate values of showedLock: 0 means the lock was shown and 1 that it was not, so do not
     * read the field as a true/false flag.
     */
    public static final int SHOWED_LOCK = 0;
    public static final int DID_NOT_SHOW_LOCK = 1;

    private static final String tag = "ApplicationDetails";
    /**
     * These key strings are static but not final, so they are mutable shared state rather than
     * constants.
     */
    public static String _id = "Id";
    public static String _appName = "ApplicationName";
    public static String _packageName = "PackageName";
    public static String _profileId = "ProfileId";
    public static String _showedLock = "showedLock";
    int id;
    String  appName;
    String packageName;
    Drawable icon;
    int profileId ;
    int showedLock;
    /**
     * No constructor sets isSecure; it starts false and changes only through setIsSecure.
     */
    private boolean isSecure;

    public void setIsSecure(boolean secure) {
        this.isSecure = secure;
    }

    public int getIsShowedLock() {
        return showedLock;
    }

    /**
     * Despite its get prefix, this overload stores the flag; it is the only method in this class
     * that writes showedLock.
     */
    public void getIsShowedLock(int showedLock) {
        this.showedLock = showedLock;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Only this constructor sets id; the other three leave it at 0.
     */
    public AppliDetailsData(int id, String appName, String packageName,int profileId) {
        this.id = id;
        this.appName= appName;
        this.packageName= packageName;
        this.profileId=profileId;
    }
    public String getAppName() {
        return appName;
    }

    public boolean isSecure() {
        return isSecure;
    }

    /**
     * Leaves id, profileId, icon and both flags at their defaults; getAppInfoByPackageName builds
     * its result with this constructor.
     */
    public AppliDetailsData(String appName, String packName) {
        this.appName= appName;
        this.packageName= packName;

    }
    public AppliDetailsData(String appName, String packageName,Drawable icon,int profileId) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.profileId = profileId;
    }

    public AppliDetailsData(String appName, String packageName,int profileId) {
        this.appName = appName;
        this.packageName = packageName;
        this.profileId = profileId;
    }


    /**
     * Returns null both when the package is not installed and when any other exception occurs, so
     * callers cannot tell those cases apart.
     */
    public static AppliDetailsData getAppInfoByPackageName(Context alertContext, String packageName) {
        try {
            String pName = "";
            String aName = "";
            PackageManager pm = alertContext.getPackageManager();
            PackageInfo appInfo = null;
            try {
                // Flag 0 asks for basic package info only; a missing package throws here and the
                // inner catch turns it into null.
                appInfo = pm.getPackageInfo(packageName, 0);
            } catch (Exception e2) {
                appInfo = null;
            }
            if (appInfo != null) {
                pName = appInfo.packageName;
                aName = pm.getApplicationLabel(appInfo.applicationInfo).toString();
                Intent intent = pm.getLaunchIntentForPackage(pName);
                if (intent != null) {
                    intent.getComponent();
                }
                return new AppliDetailsData(aName, pName);
            }
        } catch (Exception e2) {
            return null;
        }
        return null;
    }
    /**
     * The stored table is wiped before listing, so if the loop aborts partway it holds only the
     * apps stored up to that point. A failure of the wipe itself is ignored.
     */
    public static ArrayList<AppliDetailsData> getApplicationsList(Context alertContext, int profileId) {
        try {
            DatabseFunc.removeAllDataApp();
        } catch (Exception e2) {
        }
        ArrayList<AppliDetailsData> listmodel = new ArrayList<>();
        final PackageManager packageManager = alertContext.getPackageManager();
        // This call sits outside every try block, so an exception from it propagates to the caller
        // instead of producing an empty list.
        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
        try {
            for (PackageInfo packageInfo : packageList) {
                // a failing package is skipped, the rest are still listed
                try {
                    ApplicationInfo app = alertContext.getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                    Intent launchIntentPackage = alertContext.getPackageManager().getLaunchIntentForPackage(app.packageName);
                    // Only packages that have a launch intent are kept; the others are neither
                    // returned nor stored.
                    if (launchIntentPackage != null) {
                        String app_name = packageInfo.applicationInfo.loadLabel(alertContext.getPackageManager()).toString();
                        String packagename = packageInfo.applicationInfo.packageName.toString();
                        // Excludes the app's own package, compared with
                        // GlobleMethodInfo.getPackageName.
                        if(GlobleMethodInfo.getPackageName(alertContext).equals(packagename))
                            continue;
                        Drawable icon = null;
                        // If loadIcon throws, the entry is left out of the returned list, but
                        // storeApps below still records it with a null icon, so the list and the
                        // table can differ.
                        try {
                             icon = packageInfo.applicationInfo.loadIcon(alertContext.getPackageManager());
                            AppliDetailsData model = new AppliDetailsData(app_name, packagename, icon,profileId);
                            listmodel.add(model);
                        } catch (Exception e){
                        }
                        DatabseFunc.storeApps(app_name, packagename,icon);
                    }
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
        // The list may be partial if the loop was aborted by an exception, but it is never null
        // when returned here.
        return listmodel;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
