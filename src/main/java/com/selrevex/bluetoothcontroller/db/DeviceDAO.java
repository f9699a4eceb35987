/*
 * Stores and reads device records in the device table, matching rows by device address. Each
 * method opens the database through DBHelper and closes it before returning, so no connection is
 * held between calls. Passwords are encrypted with EncryptUtil on write. On read, they are
 * decrypted only when the stored text is longer than 12 characters. addOrReplace chains exist with
 * either update or add, and setDefaultDevice clears the default flag before setting it on one
 * address.
 */
package com.selrevex.bluetoothcontroller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selrevex.bluetoothcontroller.bean.DeviceBean;
import com.selrevex.bluetoothcontroller.utils.EncryptUtil;
import com.zwj.zwjutils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDAO
{
	private DBHelper dbHelper;
	private String TAG = "DeviceDao>>>";
	
	
	
	
	/**
	 * 对dao实例化的时候就会创建DBHelper类，
	 * 那么创建DBHelper类的时候是在super中会创建所对应的数据库，
	 * 那么将创建所对应数据库和表的动作交由dao来执行
	 */
	public DeviceDAO(Context context)
	{
		// SQLiteOpenHelper opens the database file lazily, so onCreate runs on the first
		// getReadableDatabase or getWritableDatabase call below.
		dbHelper = new DBHelper(context);
	}
	
	
	/**
	 * 添加记录
	 */
	public long add(DeviceBean deviceBean)
	{
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.T_NAME, deviceBean.getName());
		values.put(DBHelper.T_DEVICE_NAME, deviceBean.getDevcieName());
		values.put(DBHelper.T_DEVICE_ADDRESS, deviceBean.getDeviceAddress());
		values.put(DBHelper.T_DEFAULT_DEVICE, deviceBean.isBond() ? 1 : 0);
		// A null or empty password leaves the column out of the insert, so the row stores NULL and
		// getAll later returns a null password.
		if (!TextUtils.isEmpty(deviceBean.getPass())) {
			String encrypt = EncryptUtil.encrypt(deviceBean.getPass().getBytes());
			LogUtils.i(TAG,"加密后："+encrypt);
			values.put(DBHelper.T_DEVICE_PASS, encrypt);
		}
		
		// insert returns the new row id, or -1 on failure. Autoincrement ids start at 1, so a
		// positive result means success.
		long result = database.insert(DBHelper.T_DEVCE, null, values);
		database.close();
		LogUtils.i("DeviceDao","insert result --> "+result);
		return result;
	}
	
	
	public boolean exist(String address){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor query = database.query(DBHelper.T_DEVCE, null, DBHelper.T_DEVICE_ADDRESS+"=?", new String[]{address},null,null,null,null);
		boolean result = query.moveToFirst();
		query.close();
		database.close();
		return result;
	}
	
	
	
	
	/**
	 * 删除记录
	 */
	public int remove(String address)
	{
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Returns the number of rows removed: 0 when the address is absent, and more than 1 if the
		// address was stored twice.
		int delete = database.delete(DBHelper.T_DEVCE, DBHelper.T_DEVICE_ADDRESS + "=?", new String[]{address});
		database.close();
		return delete;
	}
	
	
	
	
	/**
	 * 获取所有记录
	 */
	public List<DeviceBean> getAll()
	{
		List<DeviceBean> result = new ArrayList<DeviceBean>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try
		{
			database = dbHelper.getReadableDatabase();
			cursor = database.query(DBHelper.T_DEVCE, null, null, null, null, null, null, null);
			while(cursor.moveToNext())
			{
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex(DBHelper.T_NAME));
				String deviceName = cursor.getString(cursor.getColumnIndex(DBHelper.T_DEVICE_NAME));
				String address = cursor.getString(cursor.getColumnIndex(DBHelper.T_DEVICE_ADDRESS));
				// Any stored value other than 1 gives false.
				boolean defaultDevice = cursor.getInt(cursor.getColumnIndex(DBHelper.T_DEFAULT_DEVICE)) == 1;

				String pass = cursor.getString(cursor.getColumnIndex(DBHelper.T_DEVICE_PASS));
				// 密码列在添加时可能未写入
				if (pass != null && pass.length()>12) {
					pass = EncryptUtil.decrypt(pass);
				}

				DeviceBean deviceBean = new DeviceBean(id,true,name,deviceName,address,pass,defaultDevice);
				result.add(deviceBean);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			
			if (database != null)
			{
				database.close();
			}
			
		}
		
		return result;
	}
	
	
	
	
	/**
	 * 更新
	 */
	public int update(DeviceBean deviceBean)
	{
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.T_NAME, deviceBean.getName());
		values.put(DBHelper.T_DEVICE_NAME, deviceBean.getDevcieName());
		values.put(DBHelper.T_DEFAULT_DEVICE, deviceBean.isDefalut()?1:0);
		if (!TextUtils.isEmpty(deviceBean.getPass())) {
			values.put(DBHelper.T_DEVICE_PASS, EncryptUtil.encrypt(deviceBean.getPass().getBytes()));
		}
		// The row is matched by address, and the address itself is never rewritten. An empty
		// password leaves the stored one in place. Returns the number of rows changed, which is 0
		// when the address is absent.
		int result = database.update(DBHelper.T_DEVCE, values, DBHelper.T_DEVICE_ADDRESS+"=?", new String[]{deviceBean.getDeviceAddress()});
		database.close();
		return result;
		
	}
	
	/**
	 * 有更新，没有添加
	 */
	public boolean addOrReplace(DeviceBean deviceBean){
		// Returns true only when the update changed a row or the insert produced a positive row
		// id. exist and the write each open and close the database separately.
		if (exist(deviceBean.getDeviceAddress())) {
			if (update(deviceBean)>0) {
				return true;
			}
		} else {
			if (add(deviceBean)>0) {
				return true;
			}
		}
		return false;
	}
	
	
	public boolean setDefaultDevice(String address) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		//全部设置成非默认设备
		values.put(DBHelper.T_DEFAULT_DEVICE, 0);
		// Clears every row currently flagged 1. If no row has the given address, all devices are
		// left non-default and the method returns false.
		database.update(DBHelper.T_DEVCE, values, DBHelper.T_DEFAULT_DEVICE+"=?", new String[]{"1"});
		ContentValues defaultValues = new ContentValues();
		defaultValues.put(DBHelper.T_DEFAULT_DEVICE,1);
		int result = database.update(DBHelper.T_DEVCE, defaultValues, DBHelper.T_DEVICE_ADDRESS+"=?",new String[]{address});
		database.close();
		return result>0;
	}
	
	
}
