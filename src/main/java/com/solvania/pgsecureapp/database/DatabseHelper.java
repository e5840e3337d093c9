/*
 * Defines the SQLite schema of AppLockerDB: nine tables for application lists, lock states,
 * profiles and their device settings, passwords, time locks with weekday repeats, and Wi-Fi
 * locations. SQLiteOpenHelper calls onCreate when the file is first made and onUpgrade when a
 * stored file has a lower version than DB_VERSION. onUpgrade ends by running onCreate again.
 */
package com.solvania.pgsecureapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.ProfileDetailsData;

public class DatabseHelper extends SQLiteOpenHelper
{

	private Context mContext;
	public static final String DB_NAME = "AppLockerDB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
	 * time it is opened.
	 */
	public static final int DB_VERSION = 2;

	public static final String TABLE_APPLICATION_LIST_MASTER = "ApplicationListMaster";
	public static final String TABLE_APP_LOCKER_MASTER = "AppLockerMaster";
	public static final String TABLE_DEFAULT_APP_LOCKER_MASTER = "DefaultAppLockerMaster";
	public static final String TABLE_PROFILE_MASTER = "AppProfileMaster";
	public static final String TABLE_PROFILE_DETAILS = "AppProfileDetails";

	public static final String TABLE_PASSWORD_MASTER = "PasswordMaster";
	public static final String TABLE_TIME_LOCKER_MASTER = "TimeLockerMaster";
	public static final String TABLE_TIME_REPEAT_MASTER = "TimeRepeatMaster";
	public static final String TABLE_LOCATION_MASTER = "LocationMaster";


	public DatabseHelper(Context context)
	{

		super(context, DB_NAME, null, DB_VERSION);

		mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		// Every statement uses IF NOT EXISTS, so running onCreate on a database that already has a
		// table leaves that table and its rows untouched; a column added here reaches existing
		// installs only through onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APPLICATION_LIST_MASTER + "(Id integer primary key autoincrement, AppName VARCHAR,PackageName VARCHAR,KEY_IMAGE VARCHAR,ProfileId integer);");


		// Column names in this table and the next three come from the AppliDetailsData and
		// ProfileDetailsData constants, so renaming a constant changes new databases while
		// existing files keep the old column name.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_LOCKER_MASTER + "(" + AppliDetailsData._id + " integer primary key autoincrement, " + AppliDetailsData._appName + " VARCHAR,"
				+ AppliDetailsData._packageName + " VARCHAR," + AppliDetailsData._showedLock + " integer," + AppliDetailsData._profileId + " integer);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEFAULT_APP_LOCKER_MASTER + "(" + AppliDetailsData._id + " integer primary key autoincrement, " + AppliDetailsData._appName + " VARCHAR,"
				+ AppliDetailsData._packageName + " VARCHAR," + AppliDetailsData._showedLock + " integer);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE_MASTER + "(" + ProfileDetailsData._id + " integer primary key autoincrement, " + ProfileDetailsData._profileName + " VARCHAR,"
				+ ProfileDetailsData._isActive + " integer);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE_DETAILS + "(" + ProfileDetailsData._id + " integer primary key autoincrement, " + ProfileDetailsData._pId + " integer,"
				+ ProfileDetailsData._isBluetoothEnable + " integer," + ProfileDetailsData._isWifiEnable + " integer," + ProfileDetailsData._isMobileDataEnable + " integer,"
				+ ProfileDetailsData._phoneMode + " VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PASSWORD_MASTER + "(Id integer primary key autoincrement, AppName VARCHAR,PackageName VARCHAR,Type integer,Password VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TIME_LOCKER_MASTER + "(Id integer primary key autoincrement, TimeName VARCHAR,Date VARCHAR,TimeFrom VARCHAR,TimeTo VARCHAR,ProfileId integer,IsRepeat integer);");

		// TimeId is a plain integer with no foreign key, so deleting a TimeLockerMaster row leaves
		// its repeat row in place.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TIME_REPEAT_MASTER + "(Id integer primary key autoincrement, TimeId integer,Monday integer,Tuesday integer,Wednesday integer,Thursday integer,Friday integer,Saturday integer,Sunday integer);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION_MASTER + "(Id integer primary key autoincrement, Name VARCHAR,SSID VARCHAR,NearProfileId integer,AwayProfileId integer);");


	}


	private void upgradeVersion2(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE "+TABLE_DEFAULT_APP_LOCKER_MASTER+" ADD "+ AppliDetailsData._showedLock+" INTEGER;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The switch is keyed on the target version: for target 2, upgradeVersion2 adds the
		// showedLock column to DefaultAppLockerMaster, and any other target only runs onCreate
		// below.
		switch (newVersion){
			case 2:
				upgradeVersion2(db);
				break;
		}
		// Creates any table that the older file lacked.
		onCreate(db);
	}


}
