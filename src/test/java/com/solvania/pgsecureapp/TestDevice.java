package com.solvania.pgsecureapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The Robolectric phone as the tests use it: installed apps, started screens, and waiting for
 * the main looper and the app's background tasks.
 */
public final class TestDevice {

    private TestDevice() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable app. */
    public static void installApp(String packageName, String label) {
        PackageManager pm = context().getPackageManager();
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = ai;
        shadowOf(pm).installPackage(pi);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Starts the screen an intent names, as the system does, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until it and the background tasks of the app stay idle. */
    public static void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 10_000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextStartedActivity(Activity from, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep(50);
        }
        throw new AssertionError("no activity started within " + timeoutMillis + " ms");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds, e.g. a dialog that a network answer opens. */
    public static void waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** A new process of the app: the database that DatabseFunc keeps in a static is not opened yet. */
    public static void newProcess() {
        if (com.solvania.pgsecureapp.database.DatabseFunc.db != null) {
            com.solvania.pgsecureapp.database.DatabseFunc.db.close();
        }
        com.solvania.pgsecureapp.database.DatabseFunc.db = null;
    }

    /** Opens the home screen as the app does after its start screen, which clears HomeDataActivity.isPatternLock. */
    public static ActivityController<? extends Activity> startHome() {
        com.solvania.pgsecureapp.view.activities.HomeDataActivity.isPatternLock = false;
        return start(new Intent(context(), com.solvania.pgsecureapp.view.activities.HomeDataActivity.class));
    }
}
