/*
 * Schedules one-shot or daily broadcasts to AalrmBroadCastReceiver and cancels them, keyed by a
 * time id that is carried as an extra and used in the PendingIntent request code.
 */
package com.solvania.pgsecureapp.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvania.pgsecureapp.receiversdata.AalrmBroadCastReceiver;

import java.util.Calendar;

public class AlarmDataManager
{

	public static final int ALARM_ID = 6396;

	public static void cancelAlarmTask(Context context, int timeId)
	{


		// Uses timeId itself as the request code, with no extras, and cancels the alarm whose
		// intent matches this one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, timeId, new Intent(context, AalrmBroadCastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		alarm.cancel(pendingIntent);


	}

	public static void setAlarmData(Context context, int hour, int min,int timeId,int isRepeat)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			Calendar setcalendar = Calendar.getInstance();
			setcalendar.set(Calendar.HOUR_OF_DAY, hour);
			setcalendar.set(Calendar.MINUTE, min);
			setcalendar.set(Calendar.SECOND, 0);

			// A time at or before now moves to the next day, so at 14:30 a request for 09:00 fires
			// tomorrow at 09:00.
			if (setcalendar.compareTo(calendar) <= 0)
			{
				setcalendar.add(Calendar.DATE, 1);
			}

			// Puts ALARM_ID in front of the id as text, so timeId 12 gives 639612. A negative id,
			// or a result beyond the int range, makes parseInt throw, and the empty catch leaves
			// no alarm set.
			int code = Integer.parseInt(AlarmDataManager.ALARM_ID + "" + timeId);
			Intent intent = new Intent(context, AalrmBroadCastReceiver.class);
			intent.putExtra("TimeId", timeId);
			PendingIntent pIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

			if(isRepeat==0)
			{
				alarmManager.set(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(), pIntent);
			}
			else
			{
				// 24 * 3600000 ms is one day, so the alarm repeats daily at the same time.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(), 24 * 3600000, pIntent);
			}



		}
		catch (Exception e)
		{

		}
	}

}
