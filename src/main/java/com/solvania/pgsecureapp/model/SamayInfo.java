/*
 * Holds one time entry linked to a profile by profileId, with a name, a date, from and to times,
 * and a repeat flag, all stored as given with no parsing. A static helper loads every entry from
 * DatabseFunc and returns an empty list when that load throws.
 */
package com.solvania.pgsecureapp.model;

import android.content.Context;

import com.solvania.pgsecureapp.database.DatabseFunc;

import java.util.ArrayList;

public class SamayInfo {
    int id,profileId, isRepeat;
    String timeName, timeFrom, timeTo, date;;

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    /**
     * Returns the list from getTimes itself, not a copy; any exception is swallowed.
     */
    public static ArrayList<SamayInfo> getTimeList(Context context){
        ArrayList<SamayInfo> profileList=new ArrayList<>();
        try{
            profileList= DatabseFunc.getTimes();
        }catch (Exception e){
        }
        return profileList;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Parameter order differs from field order: date comes before the two times, and profileId and
     * isRepeat come last, so a swapped call still compiles.
     */
    public SamayInfo(int id,String timeName, String date, String timeFrom, String timeTo, int profileId, int isRepeat) {
        this.id = id;
        this.profileId = profileId;
        this.isRepeat = isRepeat;
        this.timeName = timeName;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.date = date;

    }
}
