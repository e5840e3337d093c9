/*
 * Switches profiles on scheduled alarms: each alarm carries a time-entry id, and the matching
 * saved entry is loaded. For premium, active users the receiver either applies that entry's
 * profile or, when the current minute equals the entry's end time, deactivates it and restores the
 * last active profile. Repeating entries act only on weekdays whose flag is 1. After acting,
 * setProfile schedules an alarm for the end time with the id raised by 20000, so the same receiver
 * later takes the end path. onReceive fills hour, minute and mSamayDetails, which isEndTime and
 * setProfile read, so those two only make sense after it.
 */
package com.solvania.pgsecureapp.receiversdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.helper.AlarmDataManager;
import com.solvania.pgsecureapp.model.AgainDataDetails;
import com.solvania.pgsecureapp.model.DeviceData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.model.SamayInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AalrmBroadCastReceiver extends BroadcastReceiver {

    private Context mContext;
    /**
     * Hour of day in 24-hour form, captured in onReceive and compared with the entry's end time in
     * isEndTime.
     */
    private int hour;
    private int minute;
    private String Todate;
    private String DayName;
    /**
     * Time entry for the current alarm, shared by onReceive, isEndTime and setProfile; it stays
     * null when the id is unknown.
     */
    private SamayInfo mSamayDetails;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        try {
            // The database is opened before any DatabseFunc lookup below, since a broadcast can
            // arrive with no other part of the app running.
            DatabseFunc.openDatabase(context);
            final Calendar c = Calendar.getInstance();
            // The weekday name is formatted in the default locale and must match the R.string day
            // resources compared below.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely

            Date dt = new Date();
            dt.setTime(c.getTimeInMillis());

            DayName = simpleDateformat.format(dt);

            Todate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

            // get current hour and minute
            final Calendar c1 = Calendar.getInstance();
            hour = c1.get(Calendar.HOUR_OF_DAY);
            minute = c1.get(Calendar.MINUTE);

            if (intent.hasExtra("TimeId")) {
                int timeId = intent.getIntExtra("TimeId", 0);
                // End alarms arrive with the id plus 20000, so they are mapped back to the entry
                // id: 20015 becomes 15, while 15 stays 15.
                if (timeId > 20000) {
                    timeId = timeId - 20000;
                }
                mSamayDetails = DatabseFunc.getSavedDataTimeById(timeId);

                // Nothing happens unless the user is premium and active and the id matched a saved
                // entry.
                if (GlobleMethodInfo.isUsersPremium(mContext)) {
                    if (GlobleMethodInfo.isActiveUser) {
                        if (mSamayDetails != null) {
                            // A repeat flag of 1 limits the entry to the weekdays ticked in its
                            // repeat row; any other value applies it on every alarm.
                            if (mSamayDetails.getIsRepeat() == 1) {

                                AgainDataDetails mAgainDataDetails = DatabseFunc
                                        .getSavedRepeatedTimeById(mSamayDetails
                                                .getId());
                                // A repeating entry with no saved repeat row does nothing.
                                if (mAgainDataDetails != null) {

                                    if (DayName.equals(mContext.getResources()
                                            .getString(R.string.Mon))) {
                                        if (mAgainDataDetails.getDataMon() == 1) {
                                            setProfile();
                                        }
                                    } else if (DayName.equals(mContext
                                            .getResources()
                                            .getString(R.string.Tue))) {
                                        if (mAgainDataDetails.getDataTue() == 1) {
                                            setProfile();
                                        }
                                    } else if (DayName.equals(mContext
                                            .getResources()
                                            .getString(R.string.Wen))) {
                                        if (mAgainDataDetails.getDataWed() == 1) {
                                            setProfile();
                                        }
                                    } else if (DayName.equals(mContext
                                            .getResources()
                                            .getString(R.string.Thr))) {
                                        if (mAgainDataDetails.getDataThu() == 1) {
                                            setProfile();
                                        }
                                    } else if (DayName.equals(mContext
                                            .getResources()
                                            .getString(R.string.Fri))) {
                                        if (mAgainDataDetails.getDataFri() == 1) {
                                            setProfile();
                                        }
                                    } else if (DayName.equals(mContext
                                            .getResources()
                                            .getString(R.string.Sat))) {
                                        if (mAgainDataDetails.getDataSat() == 1) {
                                            setProfile();
                                        }
                                    } else if (DayName.equals(mContext
                                            .getResources()
                                            .getString(R.string.Sun))) {
                                        if (mAgainDataDetails.getDataSun() == 1) {
                                            setProfile();
                                        }
                                    }

                                }

                            } else {
                                setProfile();
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Returns true when the current time, formatted as unpadded hour, colon and two-digit minute,
     * equals the entry's TimeTo text. For example, 7:05 gives "7:05" and 14:30 gives "14:30". Any
     * exception, such as a null entry, yields false.
     */
    public boolean isEndTime() {

        try {

            String mcurrentTime = hour + ":0" + minute;
            if (minute > 9) {
                mcurrentTime = hour + ":" + minute;
            }

            boolean intime;
            if (mSamayDetails.getTimeTo().toString().equals(mcurrentTime)) {
                intime = true;
            } else {
                intime = false;
            }

            if (intime) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On the end alarm it deactivates the entry's profile, reactivates the last active one and
     * applies its controls. On the start alarm it applies the entry's profile only when
     * changeActiveProfile reports success. In both cases it then schedules the end-time alarm.
     */
    public void setProfile() {

        if (isEndTime()) {
            DatabseFunc.deactivateProfile(mSamayDetails.getProfileId());
            DatabseFunc.changeActiveProfile(GlobleMethodInfo.getLastActiveProfile(mContext), mContext);

            ProfileDetailsData mProfileDetailsData = DatabseFunc.getProfileDetails(GlobleMethodInfo.getLastActiveProfile(mContext));
            DeviceData.setControls(mContext, mProfileDetailsData);
        } else {
            boolean isTo = DatabseFunc.changeActiveProfile(mSamayDetails.getProfileId(), mContext);

            if (isTo) {
                ProfileDetailsData mProfileDetailsData = DatabseFunc.getProfileDetails(mSamayDetails.getProfileId());
                DeviceData.setControls(mContext, mProfileDetailsData);
            }
        }

        // TimeTo is split on ":" as hour and minute. A value without a colon or with non-numeric
        // parts throws here, out to onReceive's catch.
        String[] mTime = mSamayDetails.getTimeTo().toString().trim().split(":");
        int hour = Integer.parseInt(mTime[0]);
        int minute = Integer.parseInt(mTime[1]);

        // Adding 20000 marks this as the end alarm; for entry 15 it is scheduled as 20015 and
        // decoded back to 15 in onReceive.
        AlarmDataManager
                .setAlarmData(mContext, hour, minute,
                        mSamayDetails.getId() + 20000,
                        mSamayDetails.getIsRepeat());
    }

}
