package com.solvania.pgsecureapp.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.solvania.pgsecureapp.R;
import com.solvania.pgsecureapp.database.DatabseFunc;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.PInfoData;

/**
 * Class Listens the installed and uninstalled application from the device
 *
 */
public class ApplicationListener extends BroadcastReceiver {

	/**
	 * Handles both install and removal broadcasts. Any exception, including missing data or
	 * action, is swallowed and the broadcast is dropped.
	 */
	public void onReceive(Context context, Intent intent) {
		try {
			// the system may start the process for this broadcast alone, with the database not yet opened
			DatabseFunc.openDatabase(context);
			// The data is a package: URI, and its scheme-specific part is the package name, such
			// as com.example.app.
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			// Keeps the text from the last dot onward, dot included, so com.example.app gives
			// ".app".
			final String appName = packageName.substring(packageName.lastIndexOf("."), packageName.length());
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				// The app's own package is ignored here, as it is on install.
				if(!GlobleMethodInfo.getPackageName(context).equals(packageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				{
					// remove the uninstalled application from the stored lists
					DatabseFunc.removeApplication(packageName);
					DatabseFunc.deletePackage(packageName);
				}
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// If the package is already gone, this throws and the catch ends the handling.
				ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
				final String appLabel = applicationInfo.loadLabel(context.getPackageManager()).toString();
				Drawable appIcon = applicationInfo.loadIcon(context.getPackageManager());

				// check if installed package name is same of my application package name
				if(!GlobleMethodInfo.getPackageName(context).equals(packageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
				{
					/**
					 * to store application name, package name and icon in databse
					 */

					DatabseFunc.storeApps(appLabel, packageName, appIcon);

				}

				// offer to lock the new application when a locker has been set
				if(!PInfoData.getStrPrefs("locker",context).isEmpty()) {
					// Shown only when the "locker" preference is non-empty.
					AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
					alertbuilder.setTitle(context.getString(R.string.app_name));
					alertbuilder.setIcon(R.drawable.ic_launcher);
					alertbuilder.setMessage(context.getString(R.string.want_to_lock) + " " + appLabel + "?");
					alertbuilder.setPositiveButton(context.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									// Stores the entry in the default lock list with the flag
									// value 1.
									DatabseFunc.saveDefaultDataLock(appLabel, packageName, AppliDetailsData.DID_NOT_SHOW_LOCK);
								}
							});
					alertbuilder.setNegativeButton(context.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					AlertDialog d = alertbuilder.create();
					// A receiver has no activity window, so the dialog is given an overlay window
					// type in order to be shown from here (system-alert before Android 8).
					d.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					d.show();

				}
			}
		} catch (Exception e) {
		}
	}
}
