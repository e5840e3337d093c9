/*
 * Static data-access layer over one shared SQLite connection. It stores a single password record,
 * a cached list of installed apps with PNG icons, lock entries (per profile and default), profiles
 * with their device settings, and time schedules with weekday repeat flags. openDatabase must run
 * before any other method, because every query goes through the static db field that it fills.
 * Each method catches every exception and reports failure as false, null, or an empty or partial
 * list instead of throwing. Switching profiles combines getActiveProfile, getProfiles and
 * deactivateProfile: the flag is cleared on every profile before it is set on the chosen one.
 */
package com.solvania.pgsecureapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.solvania.pgsecureapp.model.AgainDataDetails;
import com.solvania.pgsecureapp.model.AppliDetailsData;
import com.solvania.pgsecureapp.model.ApplicationDataInfo;
import com.solvania.pgsecureapp.model.GlobleMethodInfo;
import com.solvania.pgsecureapp.model.ProfileDetailsData;
import com.solvania.pgsecureapp.model.SamayInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stateless apart from the two static fields, so all callers share one connection and see each
 * other's writes at once.
 */
public class DatabseFunc
{
	
	private static final String tag="DatabaseFunctions";
	/**
	 * Replaced on every openDatabase call, even when the existing connection is kept.
	 */
	public static DatabseHelper dbHelper;
	/**
	 * Every query and write in this class reads this field directly, so it must be set by
	 * openDatabase first.
	 */
	public static SQLiteDatabase db;

	/**
	 * Closes the connection and then the helper, but only while the connection is open, so a
	 * second call after closing does nothing. Dereferences db directly, so openDatabase must have
	 * run earlier.
	 */
	public static void closeDatabase()
	{
		if (db.isOpen())
		{
			db.close();
			dbHelper.close();
		}
	}
	/**
	 * Only the first call writes a row: once any PasswordMaster row exists, it returns true
	 * without storing the new values, so editing an existing password goes through
	 * changeApplicationPwd.
	 */
	public static boolean setPassword(String appName,String packageName,String password,int type)
	{
		if (isPasswordSet())
		{
			
		
		return true;
		}
		else
		{
		try {
		ContentValues data = new ContentValues();
		data.put("AppName", appName);
		data.put("PackageName",packageName);
		data.put("Type",type);
		data.put("Password", password);
		db.insert("PasswordMaster", null, data);
		return true;
		}catch (Exception e) {
			return false;
		}
		}
	}
/**
 * Any row at all counts as set. A failed query also reads as not set, so a missing table behaves
 * like an empty one.
 */
public static boolean isPasswordSet()
{
	Cursor cursor = null;
	try
	{
	String sqlQry = "SELECT  Id FROM PasswordMaster";
	cursor = db.rawQuery(sqlQry, null);
	if (cursor.getCount() > 0)
	{
		return true;
	}
	return false;
	}
	catch (Exception e)
	{
		return false;
	}
	finally
	{
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}
}
	
	/**
	 * Opens a new writable connection only when db is null or closed; an already open connection
	 * is reused, so repeated calls from several screens do not stack connections.
	 */
	public static void openDatabase(Context c)
	{
		dbHelper = new DatabseHelper(c);
		if (db != null)
		{
			if (!db.isOpen())
			{
				db = dbHelper.getWritableDatabase();
				
			}
		}
		else
		{
			db = dbHelper.getWritableDatabase();
		}
	}
	
	
	/**
	 * Like the three methods below, this updates the AppProfileDetails row keyed by _pId. It
	 * returns true even when no row matched, since the update count is ignored.
	 */
	public static boolean changeProfileDetailForWifi(int yesNo,int pId)
	{
		try {
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._isWifiEnable, yesNo);
			db.update("AppProfileDetails", data, ProfileDetailsData._pId + " =?", new String[]{String.valueOf(pId)});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	public static boolean changeProfileDetailForPhoneMode(String mode,int pId)
	{
		try {
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._phoneMode, mode);
			db.update("AppProfileDetails", data, ProfileDetailsData._pId + " =?", new String[]{String.valueOf(pId)});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	public static boolean changeProfileDetailForBluetooth(int yesNo,int pId)
	{
		try {
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._isBluetoothEnable, yesNo);
			db.update("AppProfileDetails", data, ProfileDetailsData._pId + " =?", new String[]{String.valueOf(pId)});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	public static boolean changeProfileDetailForMobileData(int yesNo,int pId)
	{
		try {
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._isMobileDataEnable, yesNo);
			db.update("AppProfileDetails", data, ProfileDetailsData._pId + " =?", new String[]{String.valueOf(pId)});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	/**
	 * Same switch as changeActiveProfile, but it matches on profile name. If no profile is active,
	 * getActiveProfile returns null and the resulting exception is swallowed, so no last-active id
	 * is saved and the switch still proceeds.
	 */
	public static boolean changeActiveProfileByName(String profileName,Context con)
	{
		try{
			GlobleMethodInfo.saveLastActiveProfile(con, getActiveProfile().getId());
		}catch (Exception e) {
		}
		try {
			// Clears the active flag on every profile first, so after the update below only the
			// rows with this name carry 1; saveProfile refuses duplicate names, so that is
			// normally one row.
			ArrayList<ProfileDetailsData> dataList=getProfiles();
			if (dataList!=null)
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					deactivateProfile(dataList.get(i).getId());
				}
			}
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._isActive, 1);
			db.update("AppProfileMaster", data, ProfileDetailsData._profileName + " =?", new String[]{String.valueOf(profileName)});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	/**
	 * Overwrites Type and Password on rows whose PackageName matches. Because setPassword inserts
	 * at most one row, this edits that row only when the package name matches the one it stored.
	 */
	public static boolean changeApplicationPwd(String packageName,String password,int type)
	{
		try {
	ContentValues data = new ContentValues();
	data.put("Type",type);
	data.put("Password", password);
	db.update("PasswordMaster", data, "PackageName =?", new String[]{String.valueOf(packageName)});
	return true;
	}catch (Exception e) {
		return false;
	}
	}
	
	
	/**
	 * Renders the icon at its intrinsic size; a drawable without one reports -1, createBitmap then
	 * throws, and the method returns false. PNG ignores the quality value of 100 because it is
	 * lossless.
	 */
	public static boolean storeApps(String appName,String packageName,Drawable appImage)
	{
		try {
		// app icons are often not bitmaps (adaptive icons since Android 8), so the icon is drawn
		Bitmap bitmap = Bitmap.createBitmap(appImage.getIntrinsicWidth(), appImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		appImage.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		appImage.draw(new Canvas(bitmap));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] image = stream.toByteArray();
		// Nothing checks for an existing row with the same package, so storing the same app twice
		// yields two rows.
		ContentValues data = new ContentValues();
		data.put("AppName", appName);
		data.put("PackageName",packageName);
		data.put("KEY_IMAGE", image);
		db.insert("ApplicationListMaster", null, data);
		return true;
		}catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * ProfileId is selected but not read: each returned entry gets baseEntryId instead. If a query
	 * fails part way, the rows read so far are returned.
	 */
	public static ArrayList<ApplicationDataInfo> getApps(int baseEntryId)
	{
		ArrayList<ApplicationDataInfo> list = new ArrayList<ApplicationDataInfo>();
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  Id,AppName,PackageName,KEY_IMAGE,ProfileId FROM ApplicationListMaster";
			cursor = db.rawQuery(sqlQry, null);
			while (cursor.moveToNext())
			{
				ApplicationDataInfo ba = new ApplicationDataInfo(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getBlob(3),baseEntryId);
				list.add(ba);
			}
			return list;
		}
		catch (Exception e)
		{
			return list;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
/**
 * True only when at least one listed app has a default lock and none lacks one. Example: three
 * apps, all in DefaultAppLockerMaster, gives true; two of three gives false; an empty app table
 * gives false because hasLockedApp stays false. Each row runs its own isDefaultApplicationSecure
 * query.
 */
public static boolean isAllApplicationLocked(int baseEntryId)
{
	boolean hasLockedApp=false;
	boolean hasUnlockedApp=false;
	Cursor cursor = null;
	try
	{
		String sqlQry = "SELECT  Id,AppName,PackageName,KEY_IMAGE,ProfileId FROM ApplicationListMaster";
		cursor = db.rawQuery(sqlQry, null);
		while (cursor.moveToNext())
		{
		if (isDefaultApplicationSecure(cursor.getString(2)))
		{
			hasLockedApp=true;
		}
		else
		{
			hasUnlockedApp=true;
		}
		}
	}
	catch (Exception e)
	{
		// A failure while scanning reports not all locked, whatever was seen so far.
		return  false ;
	}
	finally
	{
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}
	if (hasLockedApp==true&&hasUnlockedApp==false)
	{
		return true;
	}
	else
	{
		return false;
	}
}
	/**
	 * Removes every cached row for the package, including duplicates left by storeApps.
	 */
	public static boolean removeApplication(String packageName)
	{
		try {
			String sqlQry="delete from ApplicationListMaster where PackageName = ?";
			db.execSQL(sqlQry, new Object[]{packageName});
			return true;
		}catch (Exception e) {
			return false;
		}
	}
	public static boolean removeAllDataApp()
	{
		try {
			String sqlQry="delete from ApplicationListMaster";
			db.execSQL(sqlQry);
			return true;
		}catch (Exception e) {
			return false;
		}
	}

	//=================Profiling==========================
	public static boolean lockApplication(String name,String pck,int pId,int showedLock)
	{
		// Keeps one AppLockerMaster row per package and profile: an existing lock returns true
		// without inserting, so callers cannot tell a new lock from an existing one.
		if (isApplicationSecureForProfile(pck, pId))
		{
			return true;
		}
		else
		{
		try {
			ContentValues data = new ContentValues();
			data.put(AppliDetailsData._appName, name);
			data.put(AppliDetailsData._packageName,pck);
			data.put(AppliDetailsData._profileId,pId);
			data.put(AppliDetailsData._showedLock,showedLock);
			db.insert("AppLockerMaster", null, data);
		return true;
		}catch (Exception e) {
			return false;
		}
		}
	}
public static boolean saveDefaultDataLock(String name,String pck,int showedLock)
{
	// Same idempotent pattern for the profile-independent DefaultAppLockerMaster table.
	if (isDefaultApplicationSecure(pck))
	{
		return true;
	}
	else
	{
	try {
		ContentValues data = new ContentValues();
		data.put(AppliDetailsData._appName, name);
		data.put(AppliDetailsData._packageName,pck);
		data.put(AppliDetailsData._showedLock,showedLock);
		db.insert("DefaultAppLockerMaster", null, data);
	return true;
	}catch (Exception e) {
		return false;
	}
	}
}
	/**
	 * Existence check by package with the name bound as a parameter; a query failure reads as not
	 * locked.
	 */
	public static boolean isDefaultApplicationSecure(String pck)
	{
		Cursor cursor = null;
		try
		{
		String sqlQry = "SELECT  " + AppliDetailsData._id+ " FROM DefaultAppLockerMaster where "+AppliDetailsData._packageName+" = ?";
		
		cursor = db.rawQuery(sqlQry, new String[]{pck});
		if (cursor.getCount() > 0)
		{
			return true;
		}
		return false;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Only touches DefaultAppLockerMaster; per-profile rows in AppLockerMaster keep their own
	 * _showedLock value.
	 */
	public static boolean changeShowedLock(String packageName,int showedLock)
	{
		try {
			ContentValues data = new ContentValues();
			data.put(AppliDetailsData._showedLock, showedLock);
			db.update("DefaultAppLockerMaster", data, AppliDetailsData._packageName + " =?", new String[]{packageName});
			return true;
		}catch (Exception e) {
			return false;
		}
	}
	public static boolean deletePackageFromDefaultApplication(String pck)
	{
		try {
			String sqlQry="delete from DefaultAppLockerMaster where "+ AppliDetailsData._packageName+" = ?";
			db.execSQL(sqlQry, new Object[]{pck});
			return true;
		}catch (Exception e) {
			return false;
		}
	}
	/**
	 * Removes the package's lock from every profile, unlike deletePackageFromApplication, which
	 * removes it from one profile.
	 */
	public static boolean deletePackage(String pck)
	{
		try {
			String sqlQry="delete from AppLockerMaster where "+ AppliDetailsData._packageName+" = ?";
			db.execSQL(sqlQry, new Object[]{pck});
			return true;
		}catch (Exception e) {

			return false;
		}
	}
	/**
	 * Only the AppProfileMaster row is removed here; rows in AppProfileDetails and AppLockerMaster
	 * that carry this id stay.
	 */
	public static boolean deleteProfileInfo(int pId)
	{
		try {
			String sqlQry="delete from AppProfileMaster where "+ ProfileDetailsData._id+" = '"+pId+"'";
			db.execSQL(sqlQry);
			return true;
		}catch (Exception e) {

			return false;
		}
	}

	/**
	 * Rejects a duplicate name with false, unlike the lock methods, which report true for an
	 * existing row. Inserting with isActive 1 does not clear the flag on other profiles.
	 */
	public static boolean saveProfile(String name,int isActive)
	{
		if (isProfileAlreadyCreated(name)!=null)
		{
			return false;
		}
		else
		{
		try {
		ContentValues data = new ContentValues();
		data.put(ProfileDetailsData._profileName, name);
		data.put(ProfileDetailsData._isActive, isActive);
		db.insert("AppProfileMaster", null, data);
		return true;
		}catch (Exception e) {
			return false;
		}
		}
	}
 /**
  * Inserts without checking for an existing row; getProfileDetails reads back only the first row
  * for a given pid.
  */
 public static boolean saveProfileDetails(int pid,int wifi,int blu,int md,String pMode)
 {
	 try {
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._pId, pid);
			data.put(ProfileDetailsData._isWifiEnable, wifi);
			data.put(ProfileDetailsData._isBluetoothEnable, blu);
			data.put(ProfileDetailsData._isMobileDataEnable, md);
			data.put(ProfileDetailsData._phoneMode, pMode);
			db.insert("AppProfileDetails", null, data);
			return true;
			}catch (Exception e) {
				return false;
			}
 }
	
	
	/**
	 * The profile id is written into the query text, while the package is bound as a parameter;
	 * any matching row means locked.
	 */
	public static boolean isApplicationSecureForProfile(String packageName,int profileId)
	{
		Cursor cursor = null;
		try
		{
		String sqlQry = "SELECT  " + AppliDetailsData._id+ " FROM AppLockerMaster where "+AppliDetailsData._profileId+" = '"+profileId+"' AND "+AppliDetailsData._packageName+" = ?";
		
		cursor = db.rawQuery(sqlQry, new String[]{packageName});
		if (cursor.getCount() > 0)
		{
			return true;
		}
		return false;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	/**
	 * The loop body returns on its first pass, so this yields the first matching row built from
	 * name, package and profile id, or null when there is none or the query fails.
	 */
	public static AppliDetailsData isApplicationProtectedForProfile(int profileId,String packageName)
	{
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  " + AppliDetailsData._appName+","+ AppliDetailsData._packageName+","+AppliDetailsData._profileId+  " FROM AppLockerMaster where "+AppliDetailsData._profileId+" = '"+profileId+"' AND "+AppliDetailsData._packageName+" = ?";
			cursor = db.rawQuery(sqlQry, new String[]{packageName});
			while (cursor.moveToNext())
			{
				return new AppliDetailsData(cursor.getString(0),cursor.getString(1),cursor.getInt(2));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * Removes the lock for one profile only; the same package stays locked in other profiles.
	 */
	public static boolean deletePackageFromApplication(String packageName,int profileId)
	{	
	try {
		String sqlQry="delete from AppLockerMaster where "+ AppliDetailsData._profileId+" = '"+profileId+"' AND "+ AppliDetailsData._packageName+" = ?";
		db.execSQL(sqlQry, new Object[]{packageName});
		return true;
	}catch (Exception e) {
		return false;
	}
	}
	
	/**
	 * saveProfile treats a non-null result as a duplicate name. A failed query also returns null,
	 * so saveProfile would then attempt the insert.
	 */
	public static ProfileDetailsData isProfileAlreadyCreated(String name)
	{
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  " + ProfileDetailsData._id+ ","+ ProfileDetailsData._profileName+ ","+ ProfileDetailsData._isActive +" FROM AppProfileMaster where "+ProfileDetailsData._profileName+" = ?";
			cursor = db.rawQuery(sqlQry, new String[]{name});
			while (cursor.moveToNext())
			{
				return new ProfileDetailsData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
		
	}
	/**
	 * Uses the five-argument ProfileDetailsData constructor (settings), not the three-argument one
	 * used for AppProfileMaster rows; returns the first row for pid, or null.
	 */
	public static ProfileDetailsData getProfileDetails(int pid)
	{
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  " + ProfileDetailsData._pId+ ","+ ProfileDetailsData._isWifiEnable+ ","+ ProfileDetailsData._isBluetoothEnable +","+ ProfileDetailsData._isMobileDataEnable +","+ ProfileDetailsData._phoneMode  +" FROM AppProfileDetails where "+ ProfileDetailsData._pId +" = '"+pid+"'";
			cursor = db.rawQuery(sqlQry, null);
			while (cursor.moveToNext())
			{
				return new ProfileDetailsData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),cursor.getInt(3),cursor.getString(4));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;

	}
	/**
	 * On a query failure this returns the profiles read so far, possibly none; callers in this
	 * class loop over whatever comes back.
	 */
	public static ArrayList<ProfileDetailsData> getProfiles()
	{
		ArrayList<ProfileDetailsData> list = new ArrayList<ProfileDetailsData>();
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  " + ProfileDetailsData._id+ ","+ ProfileDetailsData._profileName+ ","+ ProfileDetailsData._isActive +" FROM AppProfileMaster";
			cursor = db.rawQuery(sqlQry, null);
			while (cursor.moveToNext())
			{
				ProfileDetailsData ba = new ProfileDetailsData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				list.add(ba);
			}
			return list;
		}
		catch (Exception e)
		{
			return list;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	/**
	 * Returns the first row whose flag is 1, or null when no profile is active; the switch methods
	 * rely on that null being thrown on and swallowed.
	 */
	public static ProfileDetailsData getActiveProfile()
	{
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  " + ProfileDetailsData._id+ ","+ ProfileDetailsData._profileName+ ","+ ProfileDetailsData._isActive +" FROM AppProfileMaster where "+ProfileDetailsData._isActive+" = '1'";
			cursor = db.rawQuery(sqlQry, null);
			while (cursor.moveToNext())
			{
				return new ProfileDetailsData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
	}
	
	
//==============Time================
public static SamayInfo getSavedDataTime(String name)
	{
		Cursor cursor = null;
		try
		{
		// storeTime uses this lookup by TimeName to keep names unique. The extra close calls in
		// the try and catch blocks are harmless because each one checks isClosed first.
		String sqlQry = "SELECT  Id,TimeName,Date,TimeFrom,TimeTo,ProfileId,IsRepeat FROM TimeLockerMaster where TimeName = ?";
		cursor = db.rawQuery(sqlQry, new String[]{name});
		while (cursor.moveToNext())
		{
			return new SamayInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		}
		catch (Exception e)
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * Only the TimeLockerMaster row goes; its weekday row in TimeRepeatMaster is removed
	 * separately with deleteTimeRepeat using this same id.
	 */
	public static boolean deleteTime(int id)
	{
		try {
			String sqlQry="delete from TimeLockerMaster where Id = '"+id+"'";
			db.execSQL(sqlQry);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	public static SamayInfo getSavedDataTimeById(int id)
	{
		Cursor cursor = null;
		try
		{
			// The loop returns on its first row, so at most one schedule comes back; no match or a
			// failure gives null.
			String sqlQry = "SELECT  Id,TimeName,Date,TimeFrom,TimeTo,ProfileId,IsRepeat FROM TimeLockerMaster where Id = '"+id+"'";
			cursor = db.rawQuery(sqlQry, null);
			while (cursor.moveToNext())
			{
				return new SamayInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
			}
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
	}
	
	
	/**
	 * Looks up the weekday row by TimeId, which holds a TimeLockerMaster Id. Columns 2 to 8 are
	 * passed to AgainDataDetails in Monday-to-Sunday order, each as an int flag.
	 */
	public static AgainDataDetails getSavedRepeatedTimeById(int timeid)
	{
		Cursor cursor = null;
		try
		{
		String sqlQry = "SELECT  Id,TimeId,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday FROM TimeRepeatMaster where TimeId = '"+timeid+"'";
		cursor = db.rawQuery(sqlQry, null);
		while (cursor.moveToNext())
		{
			return new AgainDataDetails(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7),cursor.getInt(8));
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		}
		catch (Exception e)
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * Rewrites every schedule column of the row with this Id. The name is not checked against
	 * other rows here, unlike in storeTime.
	 */
	public static boolean changeTime(String timeName,String date,String timeFrom,String timeTo,int profileId,int isRepeat,int id)
	{
		
		try {
			ContentValues data = new ContentValues();
			data.put("TimeName", timeName);
			data.put("Date", date);
			data.put("TimeFrom", timeFrom);
			data.put("TimeTo", timeTo);
			data.put("ProfileId", profileId);
			data.put("IsRepeat", isRepeat);
			db.update("TimeLockerMaster", data, "Id =?", new String[]{String.valueOf(id)});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	/**
	 * Matches on the repeat row's own Id from getDataId, not on TimeId, so the object must come
	 * from getSavedRepeatedTimeById or otherwise carry that Id.
	 */
	public static boolean changeRepeatedTime(AgainDataDetails again)
	{

		try {
			ContentValues data = new ContentValues();
			data.put("TimeId", again.getDataTimeId());
			data.put("Monday", again.getDataMon());
			data.put("Tuesday", again.getDataTue());
			data.put("Wednesday", again.getDataWed());
			data.put("Thursday", again.getDataThu());
			data.put("Friday", again.getDataFri());
			data.put("Saturday", again.getDataSat());
			data.put("Sunday", again.getDataSun());
			db.update("TimeRepeatMaster", data, "Id =?", new String[]{String.valueOf(again.getDataId())});
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	/**
	 * Example: profiles 1 (active), 2 and 3; changeActiveProfile(3) saves 1 as the last active
	 * profile, sets 1, 2 and 3 to 0, then sets 3 to 1. A failed deactivate is ignored, since its
	 * return value is not checked.
	 */
	public static boolean changeActiveProfile(int pid,Context con)
	{
		try{
			GlobleMethodInfo.saveLastActiveProfile(con, getActiveProfile().getId());
		}catch (Exception e) {
		}
		try {
		ArrayList<ProfileDetailsData> dataList=getProfiles();
		if (dataList!=null)
		{
			for (int i = 0; i < dataList.size(); i++) 
			{
				deactivateProfile(dataList.get(i).getId());
			}
		}
		ContentValues data = new ContentValues();
		data.put(ProfileDetailsData._isActive, 1);
		db.update("AppProfileMaster", data, ProfileDetailsData._id + " =?", new String[]{String.valueOf(pid)});
		return true;
		}catch (Exception e) {
			return false;
			}
	 }
	/**
	 * Clears the flag on one profile; called for each profile before a switch sets the new one.
	 */
	public static boolean deactivateProfile(int pid)
	{
		try {
			ContentValues data = new ContentValues();
			data.put(ProfileDetailsData._isActive, 0);
			db.update("AppProfileMaster", data, ProfileDetailsData._id + " =?", new String[]{String.valueOf(pid)});
			return true;
			}catch (Exception e) {
				return false;
				}
		 }
	/**
	 * Deletes by TimeId, so every repeat row attached to that schedule goes at once.
	 */
	public static boolean deleteTimeRepeat(int tId)
	{
		try {
			String sqlQry="delete from TimeRepeatMaster where TimeId = '"+ tId +"'";
			db.execSQL(sqlQry);

			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns true without writing when the name already exists. The new row's Id is not returned;
	 * getSavedDataTime(timeName) reads it back, and saveRepeatedTime needs that Id as TimeId.
	 */
	public static boolean storeTime(String timeName,String date,String timeFrom,String timeTo,int profileId,int isRepeat)
	{
		if (getSavedDataTime(timeName)!=null)
		{
			return true;
		}
		else
		{		
			try {
			ContentValues data = new ContentValues();
				data.put("TimeName", timeName);
				data.put("Date", date);
				data.put("TimeFrom", timeFrom);
				data.put("TimeTo", timeTo);
				data.put("ProfileId", profileId);
				data.put("IsRepeat", isRepeat);
			db.insert("TimeLockerMaster", null, data);
			return true;
			}catch (Exception e) {
				return false;
			}
		}
	}
	/**
	 * Inserts without checking for an existing row with the same TimeId; getSavedRepeatedTimeById
	 * returns only the first one.
	 */
	public static boolean saveRepeatedTime(AgainDataDetails again)
	{
	
		try {
			ContentValues data = new ContentValues();
			data.put("TimeId", again.getDataTimeId());
			data.put("Monday", again.getDataMon());
			data.put("Tuesday", again.getDataTue());
			data.put("Wednesday", again.getDataWed());
			data.put("Thursday", again.getDataThu());
			data.put("Friday", again.getDataFri());
			data.put("Saturday", again.getDataSat());
			data.put("Sunday", again.getDataSun());
			db.insert("TimeRepeatMaster", null, data);
			return true;
			}catch (Exception e) {
				return false;
			}
	}
	
	/**
	 * Returns every schedule in table order; on a failure it returns the rows read before the
	 * error.
	 */
	public static ArrayList<SamayInfo> getTimes()
	{
		ArrayList<SamayInfo> list = new ArrayList<SamayInfo>();
		Cursor cursor = null;
		try
		{
			String sqlQry = "SELECT  Id,TimeName,Date,TimeFrom,TimeTo,ProfileId,IsRepeat FROM TimeLockerMaster";
			cursor = db.rawQuery(sqlQry, null);
			while (cursor.moveToNext())
			{
				SamayInfo ba = new SamayInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
				list.add(ba);
			}
			return list;
		}
		catch (Exception e)
		{
			return list;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}

	
	
}
