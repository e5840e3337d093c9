/*
 * Device-admin callbacks: enable, disable and password-change events each pass a status text to
 * showToast, which only builds a local string. onDisableRequested returns the warning text.
 */
package com.solvania.pgsecureapp.receiversdata;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DABroadCastReceiver extends DeviceAdminReceiver {

    void showToast(Context context, String msg) {
        String status = "admin receiver status: " + msg;

    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "admin receiver status enabled");
    }

    /**
     * The system shows the returned text in the confirmation dialog when the user asks to disable
     * device admin.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "admin receiver status disable warning";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "admin receiver status disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "admin receiver status pw changed");
    }


}
