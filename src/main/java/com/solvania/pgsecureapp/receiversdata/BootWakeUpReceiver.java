/*
 * Re-creates the start alarms of all saved time entries whenever this receiver fires. It opens the
 * database, reads every entry, and passes each one to startAlarm. startAlarm clears an older alarm
 * and schedules a new one at the entry's start time under the plain entry id, which
 * AalrmBroadCastReceiver treats as a start alarm.
 */
package com.solvania.pgsecureapp.receiversdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.helper.AlarmDataManager;
import com.solvania.pgsecureapp.model.SamayInfo;

import java.util.ArrayList;

public class BootWakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            DatabseFunc.openDatabase(context);
            ArrayList<SamayInfo> mSamayAl = DatabseFunc.getTimes();

            if (mSamayAl != null) {
                if (mSamayAl.size() > 0) {
                    for (int i = 0; i < mSamayAl.size(); i++) {
                        try {
                            // Each entry has its own try, so a bad time string in one entry does
                            // not stop the others from being scheduled.
                            startAlarm(mSamayAl.get(i), context);
                        } catch (Exception e) {
                        }
                    }
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Parses TimeFrom as hour and minute. It cancels the alarm registered under "6396" followed by
     * the id; for id 15 that is 639615. A concatenation too large for an int makes parseInt throw,
     * and the cancel is skipped.
     */
    public static void startAlarm(SamayInfo mSamayData, Context mContext) {

        String[] mTime = mSamayData.getTimeFrom().toString().trim()
                .split(":");
        int hour = Integer.parseInt(mTime[0]);
        int minute = Integer.parseInt(mTime[1]);

        // cancel alarm first
        try {
            AlarmDataManager.cancelAlarmTask(mContext, Integer
                    .parseInt("6396" + mSamayData.getId()));
        } catch (Exception e1) {

        }
        AlarmDataManager.setAlarmData(mContext, hour, minute,
                mSamayData.getId(), mSamayData
                        .getIsRepeat());
    }
}
