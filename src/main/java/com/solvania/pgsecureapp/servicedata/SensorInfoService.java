/*
 * Background service that listens to the accelerometer through the legacy SensorListener API and
 * treats fast movement as a shake. On a shake it switches to the profile named in the
 * "ShakeProfile" preference and applies its device controls, but only for premium, active users
 * with a lock password set. onTaskRemoved and onDestroy each queue a one-shot PendingIntent that
 * starts the service again, and onStartCommand returns a sticky mode. The static mcontext is set
 * only through start() and is used alongside the service itself when the shake handler opens the
 * database.
 */
package com.solvania.pgsecureapp.servicedata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.DeviceData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.model.ProfileDetailsData;

public class SensorInfoService extends Service implements SensorListener {
    /**
     * Compared with the scaled change rate computed in onSensorChanged, not with a value in
     * physical units.
     */
    private static final int SHAKE_THRESHOLD = 2000;
    /**
     * Stays null unless start() was used; the shake handler's openDatabase(mcontext) call sits
     * inside a try, so a failure there is caught.
     */
    public static Context mcontext;
    SensorManager sensorMgr;
    /**
     * Starting at -1 lets the first reading pass the 100 ms gate.
     */
    private long lastUpdate = -1;
    private float x, y, z;
    private float last_x, last_y, last_z;

    /**
     * static method
     */
    public static void start(Context c) {
        mcontext = c;
        Intent intent = new Intent(mcontext, SensorInfoService.class);
        mcontext.startService(intent);
    }

    @Override
    public void onCreate() {
        try {
            sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            // registerListener returns false when the device has no accelerometer, and the
            // registration is then removed.
            boolean accelSupported = sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
            if (!accelSupported) {
                // no accelerometer on this device
                sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            }
        } catch (Exception e) {

        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after its process is
        // killed, without a guarantee that onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return super.bindService(intent, conn, flags);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Intent restartServiceIntent = new Intent(this, SensorInfoService.class);

            restartServiceIntent.putExtra("StartService", 2000);
            // Request code 1001 and the same intent are used in onDestroy, so both paths build the
            // same PendingIntent, which fires once.
            PendingIntent restartServicePendingIntent =
                    PendingIntent.getService(getApplicationContext(), 1001, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.RTC_WAKEUP, 2000, restartServicePendingIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops sensor callbacks from reaching a destroyed service.
        sensorMgr.unregisterListener(this);
        try {
            Intent broadcastIntent = new Intent(this, SensorInfoService.class);
            broadcastIntent.putExtra("StartService", 2000);
            PendingIntent pendingIntent =
                    PendingIntent.getService(getApplicationContext(), 1001, broadcastIntent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.RTC_WAKEUP, 2000, pendingIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];

                // The three axes are summed, so the speed uses the change of that sum over the
                // elapsed milliseconds, times 10000. For example, a change of 6 over 120 ms gives
                // 500, below the threshold, while a change of 30 over 120 ms gives 2500 and
                // triggers. Opposite changes on two axes cancel out.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    try {
                        DatabseFunc.openDatabase(SensorInfoService.this);
                        DatabseFunc.openDatabase(mcontext);
                    } catch (Exception e2) {

                    }
                    // get the stored profile which is chosen for the shake event
                    String strProfileNm = PInfoData.getStrPrefs("ShakeProfile", this);

                    try {

                        if (GlobleMethodInfo.isUsersPremium(SensorInfoService.this)) {
                            if (GlobleMethodInfo.isActiveUser) {

                                if (isPasswordSet()) {
                                    // The literal "No profile selected" in the preference means no
                                    // shake profile was chosen, and the switch is skipped.
                                    if (!strProfileNm.equals("No profile selected")) {
                                        // Details are loaded only when the switch by name
                                        // succeeded; the profile id is then found again through
                                        // isProfileAlreadyCreated with the same name.
                                        boolean isChosen = DatabseFunc.changeActiveProfileByName(strProfileNm, SensorInfoService.this);
                                        if (isChosen) {
                                            ProfileDetailsData mProfileDetailsData = DatabseFunc.getProfileDetails(DatabseFunc.isProfileAlreadyCreated(strProfileNm).getId());
                                            DeviceData.setControls(SensorInfoService.this, mProfileDetailsData);
                                        }
                                    }

                                }

                            }
                        }
                    } catch (Exception e) {

                    }

                }
                // The last values are updated on every sampled reading, shake or not, so each
                // speed compares two readings at least 100 ms apart.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }

    }

    /***
     * @return true if not empty, e.g password was set
     */
    private boolean isPasswordSet() {
        // A password counts as set when the "locker" preference is non-empty; an exception, such
        // as a null value, yields false.
        try {
            String locker = PInfoData.getStrPrefs("locker", SensorInfoService.this);
            if (locker.equals("")) {

                return false;
            } else {

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
