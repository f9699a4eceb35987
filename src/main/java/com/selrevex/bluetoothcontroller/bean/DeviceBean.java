/*
 * Holds one Bluetooth device entry: its bind flag, alias, device name, address, password, signal
 * value, default flag and the system BluetoothDevice handle. Entries move between components
 * through the Parcel methods. compareTo sorts bound devices first, then stronger signal first.
 */
package com.selrevex.bluetoothcontroller.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class DeviceBean implements Parcelable,Comparable<DeviceBean> {
	private int id;
	private boolean isBond;//是否绑定
	private String name;//设备别名
	private String devcieName;
	private String deviceAddress;//设备地址
	/** 扫描范围 */
	private boolean scope;
	/** 可用密码 */
	private String pass;
	/** 扫描信号值 */
	private int rssi;
	/** 蓝牙设备对象 */
	private BluetoothDevice bluetoothDevice;
	private boolean isDefalut;
	
	public DeviceBean(){
		
	}

	/**
	 * Used for devices not yet saved: the alias is the device name with the prefix "未添加", id stays
	 * 0 and isBond stays false.
	 */
	public DeviceBean(String devcieName, String deviceAddress) {
		// 设备
		this.name = "未添加"+devcieName;
		this.devcieName = devcieName;
		this.deviceAddress = deviceAddress;
	}

	public DeviceBean(int id, boolean isBond, String name, String devcieName, String deviceAddress, String pass, boolean isDefalut) {
		this.id = id;
		this.isBond = isBond;
		this.name = name;
		this.devcieName = devcieName;
		this.deviceAddress = deviceAddress;
		this.pass = pass;
		this.isDefalut = isDefalut;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		// Fills a missing alias on first read, e.g. devcieName "Lock" gives "未添加Lock"; a null
		// devcieName gives "未添加null" through string concatenation.
		if (null==name) {
			name = "未添加"+devcieName;
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBond() {
		return isBond;
	}
	public void setBond(boolean isBond) {
		this.isBond = isBond;
	}
	public boolean isScope() {
		return scope;
	}
	public void setScope(boolean scope) {
		this.scope = scope;
	}
	public String getDevcieName() {
		return devcieName;
	}
	public void setDevcieName(String devcieName) {
		this.devcieName = devcieName;
	}
	public String getDeviceAddress() {
		return deviceAddress;
	}
	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public boolean isDefalut() {
		return isDefalut;
	}

	public void setDefalut(boolean defalut) {
		isDefalut = defalut;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		// Booleans go out as one byte, 1 or 0, and are read back as true when non-zero.
		dest.writeByte(this.isBond ? (byte) 1 : (byte) 0);
		dest.writeByte(this.scope ? (byte) 1 : (byte) 0);
		dest.writeString(this.name);
		dest.writeString(this.devcieName);
		dest.writeString(this.deviceAddress);
		dest.writeString(this.pass);
		// A null bluetoothDevice is allowed; readParcelable then returns null.
		dest.writeParcelable(this.bluetoothDevice, flags);
		dest.writeInt(this.rssi);
		dest.writeByte(this.isDefalut ? (byte) 1 : (byte) 0);
	}

	protected DeviceBean(Parcel in) {
		this.id = in.readInt();
		this.isBond = in.readByte() != 0;
		this.scope = in.readByte() != 0;
		this.name = in.readString();
		this.devcieName = in.readString();
		this.deviceAddress = in.readString();
		this.pass = in.readString();
		// Uses BluetoothDevice's class loader to rebuild the nested Parcelable.
		this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
		this.rssi = in.readInt();
		this.isDefalut = in.readByte() != 0;
	}

	/**
	 * Required by Parcelable to recreate DeviceBean objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<DeviceBean> CREATOR = new Parcelable.Creator<DeviceBean>() {
		@Override
		public DeviceBean createFromParcel(Parcel source) {
			return new DeviceBean(source);
		}

		@Override
		public DeviceBean[] newArray(int size) {
			return new DeviceBean[size];
		}
	};

	@Override
	public int compareTo(@NonNull DeviceBean deviceBean) {
		if(isBond&&!deviceBean.isBond()){
			return -1;
		}else if(!isBond&&deviceBean.isBond()){
			return 1;
		}
		if(this.rssi>deviceBean.getRssi()){
			return -1;
		}else if(this.rssi==deviceBean.getRssi()){
			return 0;
		}
		return 1;
	}
}
