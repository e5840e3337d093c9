/*
 * Checks the home screen's list of installed apps and the receiver for installed and removed
 * packages. Results are read in two ways: shown reads the rows the list adapter builds, and stored
 * reads the package names saved in a database table. Each test begins in a new process, and
 * packageBroadcast starts another one before it delivers a broadcast, so the receiver runs as it
 * would in a process that has not opened the database. AppLockTest reuses shown and stored.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.PInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The home screen's list of installed apps, and the receiver of installed and removed apps. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Before
    public void freshProcess() {
        // Each test starts without the screens, database or preferences left by the test before.
        TestDevice.newProcess();
    }

    @Test
    public void listShowsInstalledAppsSortsAndSearches() {
        // With no sort chosen, the list keeps the order in which the apps were installed: Maps,
        // Zoom, Notes.
        TestDevice.installApp("com.example.a", "Maps");
        TestDevice.installApp("com.example.b", "Zoom");
        TestDevice.installApp("com.example.c", "Notes");
        ActivityController<? extends Activity> home = TestDevice.startHome();
        assertEquals(List.of("Maps", "Zoom", "Notes"), shown(home.get()));

        // while the user is away, one app is installed and one removed
        TestDevice.installApp("com.example.d", "Camera");
        shadowOf(TestDevice.context().getPackageManager()).deletePackage("com.example.c");
        // Taking the screen back through stop and restart makes it read the packages again: Notes
        // drops out, Camera is added at the end, and the table follows.
        home.pause().stop().restart().start().resume();
        TestDevice.settle();
        assertEquals(List.of("Maps", "Zoom", "Camera"), shown(home.get()));
        assertEquals(List.of("com.example.a", "com.example.b", "com.example.d"), stored("ApplicationListMaster"));

        // The first click sorts by name ascending (Camera, Maps, Zoom), and the second click sorts
        // descending.
        View sort = home.get().findViewById(R.id.imagev_sort);
        sort.performClick();
        assertEquals(List.of("Camera", "Maps", "Zoom"), shown(home.get()));
        sort.performClick();
        assertEquals(List.of("Zoom", "Maps", "Camera"), shown(home.get()));

        Toolbar toolbar = home.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The search is a case-insensitive substring match: "AP" is found in "Maps" but not in
        // "Camera" or "Zoom".
        search.setQuery("AP", false);
        assertEquals(List.of("Maps"), shown(home.get()));
        TextView message = home.get().findViewById(R.id.textv_progress);
        // A query that matches nothing empties the list and shows the no-match message in the
        // progress text view.
        search.setQuery("q", false);
        assertEquals(List.of(), shown(home.get()));
        assertEquals(home.get().getString(R.string.no_match_found), message.getText().toString());
        assertTrue(message.isShown());
        // the filter thread's pass for the next query leaves the shown rows to publishResults
        Filter filter = ((Filterable) ((ListView) home.get().findViewById(R.id.listv_my_apps)).getAdapter()).getFilter();
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, ""));
        assertEquals(List.of(), shown(home.get()));
    }

    @Test
    public void sortWithNoAppsListedKeepsTheScreen() {
        // No apps are installed in this test, so sorting must leave the no-apps message in place.
        Activity home = TestDevice.startHome().get();
        home.findViewById(R.id.imagev_sort).performClick();
        TextView message = home.findViewById(R.id.textv_progress);
        assertEquals(home.getString(R.string.no_aaplications), message.getText().toString());
    }

    @Test
    public void addedAppIsStoredAndOfferedForLockingRemovedAppLeavesList() throws Exception {
        // An added app is stored, but while no locker preference is set the receiver offers
        // nothing.
        TestDevice.installApp("com.example.notes", "Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(List.of("com.example.notes"), stored("ApplicationListMaster"));
        assertNull("no lock set, nothing offered", ShadowDialog.getLatestDialog());

        // Once a locker value exists, an added app brings up an offer to lock it.
        PInfoData.setStringPrefs("locker", TestDevice.context(), "1234");
        TestDevice.installApp("com.example.maps", "Maps");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer is shown as an application overlay window, because the receiver has no
        // activity to show it from.
        assertEquals("a window an app may show from Android 8 on", WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, offer.getWindow().getAttributes().type);
        TextView text = offer.findViewById(android.R.id.message);
        // The message ends with the installed app's label, here " Maps?".
        assertEquals(TestDevice.context().getString(R.string.want_to_lock) + " Maps?", text.getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle();
        // The positive answer stores the app in DefaultAppLockerMaster.
        assertEquals(List.of("com.example.maps"), stored("DefaultAppLockerMaster"));

        shadowOf(TestDevice.context().getPackageManager()).deletePackage("com.example.notes");
        // A removal without EXTRA_REPLACING drops the app from ApplicationListMaster.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(List.of("com.example.maps"), stored("ApplicationListMaster"));
    }

    @Test
    public void updatedAppKeepsItsEntryAndLock() throws Exception {
        TestDevice.installApp("com.example.maps", "Maps");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        // Maps is locked directly in the database before the update is sent.
        DatabseFunc.lockApplication("Maps", "com.example.maps", 1, 1);
        // an update: the old version is removed and the new one added, both as replacing
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")).putExtra(Intent.EXTRA_REPLACING, true));
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")).putExtra(Intent.EXTRA_REPLACING, true));
        // After the removal and the re-add that both carry EXTRA_REPLACING, the app keeps both its
        // list entry and its lock.
        assertEquals(List.of("com.example.maps"), stored("ApplicationListMaster"));
        assertEquals(List.of("com.example.maps"), stored("AppLockerMaster"));
    }

    /**
     * The system's broadcast of an installed or removed package, to a process that has not opened
     * the database. Robolectric registers manifest receivers without their data scheme, so the
     * broadcast goes, as the system sends it, to the receiver that the manifest resolves for it.
     */
    private static void packageBroadcast(String action, String packageName) throws Exception {
        // The data URI uses the "package:" scheme that the system uses in these broadcasts.
        packageBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private static void packageBroadcast(Intent intent) throws Exception {
        // The new process comes first, so the receiver meets an unopened database.
        TestDevice.newProcess();
        List<ResolveInfo> receivers = TestDevice.context().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must resolve. It is created through its no-argument
        // constructor and called directly on the test thread.
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(TestDevice.context(), intent);
        TestDevice.settle();
    }

    static List<String> shown(Activity home) {
        ListView list = home.findViewById(R.id.listv_my_apps);
        List<String> names = new ArrayList<>();
        // getView is called with no view to reuse for each adapter position, so filtered-out rows
        // are left out and rows not laid out on screen are still read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textv_appname);
            names.add(name.getText().toString());
        }
        return names;
    }

    static List<String> stored(String table) {
        List<String> names = new ArrayList<>();
        // ORDER BY PackageName makes the result independent of the order in which rows were
        // inserted. The table name is one of the fixed names the tests pass in.
        try (Cursor c = DatabseFunc.db.rawQuery("SELECT PackageName FROM " + table + " ORDER BY PackageName", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
