package com.solvania.pgsecureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.solvania.pgsecureapp.backend.BackendServer;
import com.solvania.pgsecureapp.model.GeneralParams;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;
import com.solvania.pgsecureapp.receiversdata.DABroadCastReceiver;
import com.solvania.pgsecureapp.servicedata.WindowDetectionService;
import com.solvania.pgsecureapp.view.activities.AppTakePermissionActivity;
import com.solvania.pgsecureapp.view.activities.RemoteDataAccessActivity;
import com.solvania.pgsecureapp.view.activities.UserLoginSignUpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/**
 * Remote access: turned on from its screen (sign-in, device admin) and off, and the lost-phone
 * commands that the SMS Retriever delivers, which post the app list and the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

    private final Context context = TestDevice.context();

    @Test
    public void remoteAccessTurnsOnAfterSignInAndDeviceAdminAndOff() {
        BackendServer.start().addAccount("31600000101", "remote1");
        Activity home = TestDevice.startHome().get();
        ((NavigationView) home.findViewById(R.id.naviga_view)).getMenu().performIdentifierAction(R.id.nav_rats, 0);
        Intent screen = TestDevice.nextStartedActivity(home, 5_000);
        assertEquals(RemoteDataAccessActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<? extends Activity> remote = TestDevice.start(screen);
        SwitchCompat control = remote.get().findViewById(R.id.switch_remote_access);
        assertFalse(control.isChecked());

        control.performClick();
        Intent signIn = TestDevice.nextStartedActivity(remote.get(), 5_000);
        assertEquals(UserLoginSignUpActivity.class.getName(), signIn.getComponent().getClassName());
        remote.pause();
        Activity login = TestDevice.start(signIn).get();
        ((EditText) login.findViewById(R.id.editt_phone_number_signin)).setText("31600000101");
        ((EditText) login.findViewById(R.id.editt_password)).setText("remote1");
        login.findViewById(R.id.btn_view_signin).performClick();
        TestDevice.waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
        }, 15_000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        TestDevice.settle();
        assertTrue(login.isFinishing());

        Intent steps = TestDevice.nextStartedActivity(remote.get(), 5_000);
        assertEquals(AppTakePermissionActivity.class.getName(), steps.getComponent().getClassName());
        assertEquals(0, steps.getIntExtra("where", -1));
        // the phone already allows the overlay and the app's accessibility service
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, WindowDetectionService.class).flattenToString());
        ActivityController<? extends Activity> permission = TestDevice.start(steps);
        permission.get().findViewById(R.id.btn_permission).performClick();
        Intent ask = TestDevice.nextStartedActivity(permission.get(), 5_000);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = new ComponentName(context, DABroadCastReceiver.class);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals("", PInfoData.getStrPrefs("RemoteAccess", context));

        // the system's screen activates the admin; the user comes back through the steps
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        permission.pause().resume();
        TestDevice.settle();
        assertTrue(permission.get().isFinishing());
        remote.resume();
        TestDevice.settle();
        assertEquals(GeneralParams.REMOTE_ACT, PInfoData.getStrPrefs("RemoteAccess", context));
        assertTrue(control.isChecked());

        control.performClick();
        assertEquals(GeneralParams.REMOTE_DISS, PInfoData.getStrPrefs("RemoteAccess", context));
        remote.pause().resume();
        assertFalse(control.isChecked());
    }

    @Test
    public void appListCommandPostsTheInstalledApps() throws Exception {
        BackendServer backend = BackendServer.start();
        TestDevice.installApp("com.example.mail", "Mail");
        remoteAccessOn("31600000102");
        int before = backend.appsLogs().size();
        sms("<#> ANDROID_LOST_APP_LIST x1y2z3");
        TestDevice.waitUntil(() -> backend.appsLogs().size() > before, 15_000);

        JSONObject posted = new JSONObject(last(backend.appsLogs()));
        assertEquals("31600000102", posted.getString("phoneNumber"));
        assertEquals("a1b2c3d4", posted.getString("deviceId"));
        JSONArray apps = posted.getJSONArray("apps");
        boolean mail = false;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            mail |= app.getString("packageName").equals("com.example.mail") && app.getString("appName").equals("Mail");
        }
        assertTrue(apps.toString(), mail);
    }

    @Test
    public void contactsCommandPostsTheAddressBook() throws Exception {
        BackendServer backend = BackendServer.start();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        remoteAccessOn("31600000103");
        int before = backend.contactsLogs().size();
        sms("<#> ANDROID_LOST_CONATCT_BACKUP x1y2z3");
        TestDevice.waitUntil(() -> backend.contactsLogs().size() > before, 15_000);

        JSONObject posted = new JSONObject(last(backend.contactsLogs()));
        assertEquals("31600000103", posted.getString("phoneNumber"));
        assertEquals("a1b2c3d4", posted.getString("deviceId"));
        assertEquals("[{\"name\":\"Ann Example\",\"number\":\"+31 611 111 111\"},{\"name\":\"Bob Example\",\"number\":\"0622 222 222\"}]",
                posted.getJSONArray("contacts").toString());
    }

    @Test
    public void commandSmsSendsNothingWhileRemoteAccessIsOff() {
        BackendServer backend = BackendServer.start();
        // the backups run at once, so what a message would send is sent before the next line
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int before = backend.appsLogs().size();
        sms("<#> ANDROID_LOST_APP_LIST x1y2z3");
        PInfoData.setStringPrefs("RemoteAccess", context, GeneralParams.REMOTE_DISS);
        sms("<#> ANDROID_LOST_APP_LIST x1y2z3");
        assertEquals(before, backend.appsLogs().size());

        remoteAccessOn("31600000104");
        sms("<#> ANDROID_LOST_APP_LIST x1y2z3");
        assertEquals(before + 1, backend.appsLogs().size());
    }

    private void remoteAccessOn(String phoneNumber) {
        GlobleMethodInfo.savePhoneNumber(context, phoneNumber);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        PInfoData.setStringPrefs("RemoteAccess", context, GeneralParams.REMOTE_ACT);
    }

    /** Delivers a message as the SMS Retriever does, to the receivers the manifest declares. */
    private void sms(String message) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        context.sendBroadcast(intent);
        TestDevice.settle();
    }

    private static String last(List<String> posted) {
        return posted.get(posted.size() - 1);
    }

    /** The phone's address book. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
            if (uri.equals(Phone.CONTENT_URI)) {
                rows.addRow(new Object[] {"+31 611 111 111", "Ann Example"});
                rows.addRow(new Object[] {"0622 222 222", "Bob Example"});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
