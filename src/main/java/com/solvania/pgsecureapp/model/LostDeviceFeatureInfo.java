package com.solvania.pgsecureapp.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lost-phone backups of the app list and the contacts, posted with the device id and the phone
 * number. They block on the network, so they run in AsyncTaskLostDeviceData.
 */
public class LostDeviceFeatureInfo {

    public static void backUpApplist(Context context) throws JSONException {
        PackageManager packageManager = context.getPackageManager();
        JSONArray apps = new JSONArray();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            JSONObject app = new JSONObject();
            app.put("packageName", info.packageName);
            app.put("appName", String.valueOf(packageManager.getApplicationLabel(info)));
            apps.put(app);
        }
        JSONObject param = new JSONObject();
        param.put("deviceId", GlobleMethodInfo.getDeviceIdFromDevice(context));
        param.put("phoneNumber", GlobleMethodInfo.getPhoneNo(context));
        param.put("apps", apps);
        HttpPostClientInfo.sendHttpPostString(GeneralParams.URL_APP_LIST, param);
    }

    public static void readContactData(Context context) throws JSONException {
        JSONArray contacts = new JSONArray();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                contact.put("number", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                contacts.put(contact);
            }
            cursor.close();
        }
        JSONObject param = new JSONObject();
        param.put("deviceId", GlobleMethodInfo.getDeviceIdFromDevice(context));
        param.put("phoneNumber", GlobleMethodInfo.getPhoneNo(context));
        param.put("contacts", contacts);
        HttpPostClientInfo.sendHttpPostString(GeneralParams.URL_CONTACT_BACKUP, param);
    }
}
