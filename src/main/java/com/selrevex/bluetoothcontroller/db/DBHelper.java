/*
 * Opens the app's SQLite database at version 1 and, when the database is first created, builds the
 * single device table that DeviceDAO reads and writes.
 */
package com.selrevex.bluetoothcontroller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	public DBHelper(Context context)
	{
		// SQLiteOpenHelper calls onUpgrade only when this version number exceeds the one stored in
		// the database file. A schema change therefore needs a higher number here plus migration
		// code in onUpgrade.
		super(context, DB_NAME, null, 1);
	}
	
	public static final String DB_NAME = "mydb.db";
	
	public static final String T_DEVCE = "device";
	public static final String T_DEFAULT_DEVICE = "defaultDevice";
	public static final String T_DEVICE_PASS = "devicePass";
	public static final String T_DEVICE_ADDRESS = "device_address";
	public static final String T_DEVICE_NAME = "device_name";
	public static final String T_NAME = "name";
	

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Builds "create table device(_id integer primary key autoincrement, name varchar(64),
		// ...)". SQLite does not enforce varchar lengths. device_address has no unique constraint,
		// so keeping one row per address relies on DeviceDAO.addOrReplace checking first.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("create table ")
		.append(T_DEVCE)
		.append("(_id integer primary key autoincrement, ")
		.append(T_NAME)
		.append(" varchar(64),")
		.append(T_DEVICE_NAME)
		.append(" varchar(128), ")
		.append(T_DEVICE_ADDRESS)
		.append(" varchar(256), ")
		.append(T_DEVICE_PASS)
		.append(" varchar(12), ")
		.append(T_DEFAULT_DEVICE)
		.append(" integer)");
		db.execSQL(stringBuffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
