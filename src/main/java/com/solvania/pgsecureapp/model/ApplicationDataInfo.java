/*
 * Holds one stored app record: id, name, package name, icon as raw bytes and a profile id, all set
 * by the constructor. Unlike AppliDetailsData, it keeps the icon as a byte array rather than a
 * Drawable.
 */
package com.solvania.pgsecureapp.model;

public class ApplicationDataInfo {

    private int id;
    private String appName;
    private String packageName;
    private int profileId;
    /**
     * The array is stored and returned by reference, so a caller that changes it changes this
     * record too.
     */
    private byte[] icon;

    public byte[] getIconData() {
        return icon;
    }

    public void setIconData(byte[] icon) {
        this.icon = icon;
    }

    public int getProfileDataId() {
        return profileId;
    }

    public void setProfileDataId(int profileId) {
        this.profileId = profileId;
    }

    /**
     * appName is written by setAppDataName but read through getAppName, so the two accessor names
     * do not match.
     */
    public void setAppDataName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public ApplicationDataInfo(int id, String appName, String packageName, byte[] icon, int profileId) {
        this.id =id;
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.profileId = profileId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public String getAppName() {
        return appName;
    }


}
