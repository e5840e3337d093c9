package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.view.activities.HomeDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher intent opens the splash screen, which leads to the home screen
 * and its list of the installed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithInstalledApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.installApp("com.example.notes", "Notes");
        TestDevice.installApp("com.example.camera", "Camera");

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        ActivityController<? extends Activity> splash = TestDevice.start(launch);

        // a fresh install waits 12 s for a deep link before going on
        Intent home = TestDevice.nextStartedActivity(splash.get(), 20_000);
        assertEquals(HomeDataActivity.class.getName(), home.getComponent().getClassName());

        Activity homeActivity = TestDevice.start(home).get();
        TestDevice.settle();
        ListView list = homeActivity.findViewById(R.id.listv_my_apps);
        assertEquals(2, list.getAdapter().getCount());
        StringBuilder shown = new StringBuilder("Home screen: " + homeActivity.getTitle() + "; apps:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textv_appname);
            shown.append(' ').append(name.getText());
        }
        System.out.println(shown);

        List<String> stored = new ArrayList<>();
        try (Cursor c = DatabseFunc.db.rawQuery("SELECT PackageName FROM ApplicationListMaster ORDER BY PackageName", null)) {
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
        }
        assertEquals(List.of("com.example.camera", "com.example.notes"), stored);
    }
}
