/*
 * Holds one profile row, with its id, name, active flag, Wi-Fi, Bluetooth and mobile-data flags,
 * and phone mode. It also offers static helpers that load every profile from DatabseFunc. The two
 * constructors fill separate sets of fields, so an object only carries the data for the use it was
 * built for. The loaders swallow any database exception and return an empty list instead.
 */
package com.solvania.pgsecureapp.model;

import android.content.Context;

import com.solvania.pgsecureapp.database.DatabseFunc;

import java.util.ArrayList;

public class ProfileDetailsData {
    /**
     * Public static strings pairing each field with a name; they are not final, so an assignment
     * anywhere changes them for every reader.
     */
    public static String _pId = "PId", _id = "Id", _profileName = "ProfileName", _isActive = "isActive",_isWifiEnable="isWifiEnable", _isBluetoothEnable="isBluetoothEnable", _isMobileDataEnable="isMobileDataEnable",_phoneMode="PhoneMode";
    /**
     * Flags are plain ints with no range check, so any value a caller passes is kept.
     */
    int id,isWifiEnable, isBluetoothEnable, isMobileDataEnable;
    int isActive;
    String profileName,phoneMode;

    public int getIsWifiEnable() {
        return isWifiEnable;
    }

    public void setIsWifiEnable(int isWifiEnable) {
        this.isWifiEnable = isWifiEnable;
    }

    public int getIsBluetoothEnable() {
        return isBluetoothEnable;
    }

    public void setIsBluetoothEnable(int isBluetoothEnable) {
        this.isBluetoothEnable = isBluetoothEnable;
    }

    public int getIsMobileDataEnable() {
        return isMobileDataEnable;
    }

    public void setIsMobileDataEnable(int isMobileDataEnable) {
        this.isMobileDataEnable = isMobileDataEnable;
    }

    public String getPhoneMode() {
        return phoneMode;
    }

    public void setPhoneMode(String phoneMode) {
        this.phoneMode = phoneMode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * Leaves profileName null and isActive 0.
     */
    public ProfileDetailsData(int id,int iswifi,int isbluetooth,int ismobiledata, String phonemode) {
        this.id = id;
        this.isWifiEnable = iswifi;
        this.isBluetoothEnable = isbluetooth;
        this.isMobileDataEnable = ismobiledata;
        this.phoneMode = phonemode;
    }

    /**
     * Leaves the three switch flags 0 and phoneMode null.
     */
    public ProfileDetailsData(int id,String profileName,int isActive) {
        this.id = id;
        this.profileName = profileName;
        this.isActive = isActive;
    }
    /**
     * Copies the loaded profiles into a new list, so the caller may change it freely; on an
     * exception the list stays empty.
     */
    public static ArrayList<ProfileDetailsData> getProfileListForShake(Context context){
        ArrayList<ProfileDetailsData> plist=new ArrayList<>();
        try{
            plist.addAll(DatabseFunc.getProfiles());
        }catch (Exception e){
        }
        return plist;
    }

    /**
     * Returns DatabseFunc's own list, not a copy, or the empty list if loading throws.
     */
    public static ArrayList<ProfileDetailsData> getProfileList(Context context){
        ArrayList<ProfileDetailsData> profileList=new ArrayList<>();
        try{
           profileList= DatabseFunc.getProfiles();
        }catch (Exception e){
        }
        return profileList;
    }
}
