/*
 * Describes one Wi-Fi device: ids, name, type, owner details, registration and init times, status
 * flags, manufacturer number and an optional GizWifiDevice handle from the Gizwits SDK.
 * DeviceOnLineAspect reads isOnline() to decide whether an annotated method may run with this bean
 * as an argument. The bean travels between components as a Parcelable. writeToParcel and the
 * Parcel constructor share one fixed field order.
 */
package com.selrevex.bluetoothcontroller.bean.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.Date;

public class WifiDeviceBean implements Parcelable{
    private String addr;
    private String deviceId;
    private String deviceName;
    private int deviceType;
    private boolean disable;
    private Date initTime;
    private String ownerPhone;
    private Date regTime;
    private boolean ownerAdmin;
    /**
     * Defaults to false, so a bean that never had setOnline(true) blocks methods guarded by
     * DeviceOnLineAspect.
     */
    private boolean online;
    private String iotHostAddr;
    private String coverpic;

    /** 厂商 */
    private int manufacturers;
    private boolean isLAN;

    /**
     * Written with writeParcelable, so the SDK handle travels with the bean; it may be null.
     */
    private GizWifiDevice gizWifiDevice;

    /**
     * Leaves every boolean false, deviceType and manufacturers at 0, and all references null.
     */
    public WifiDeviceBean() {
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public Date getInitTime() {
        return initTime;
    }

    public void setInitTime(Date initTime) {
        this.initTime = initTime;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public Date getRegTime() {
        return regTime;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public boolean isOwnerAdmin() {
        return ownerAdmin;
    }

    public void setOwnerAdmin(boolean ownerAdmin) {
        this.ownerAdmin = ownerAdmin;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getIotHostAddr() {
        return iotHostAddr;
    }

    public void setIotHostAddr(String iotHostAddr) {
        this.iotHostAddr = iotHostAddr;
    }

    public String getCoverpic() {
        return coverpic;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public GizWifiDevice getGizWifiDevice() {
        return gizWifiDevice;
    }

    public void setGizWifiDevice(GizWifiDevice gizWifiDevice) {
        this.gizWifiDevice = gizWifiDevice;
    }

    public int getManufacturers() {
        return manufacturers;
    }

    public void setManufacturers(int manufacturers) {
        this.manufacturers = manufacturers;
    }

    public boolean isLAN() {
        return isLAN;
    }

    public void setLAN(boolean LAN) {
        isLAN = LAN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addr);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeInt(this.deviceType);
        dest.writeByte(this.disable ? (byte) 1 : (byte) 0);
        // A null Date is written as -1 and the constructor turns -1 back into null; otherwise the
        // millisecond time is written.
        dest.writeLong(this.initTime != null ? this.initTime.getTime() : -1);
        dest.writeString(this.ownerPhone);
        dest.writeLong(this.regTime != null ? this.regTime.getTime() : -1);
        dest.writeString(this.iotHostAddr);
        dest.writeString(this.coverpic);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ownerAdmin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.manufacturers);
        // Booleans are one byte each, 1 for true, and are read back as true when non-zero.
        dest.writeByte(this.isLAN ? (byte) 1 : (byte) 0);
        // A null handle is allowed; readParcelable returns null for it.
        dest.writeParcelable(this.gizWifiDevice, flags);
    }

    protected WifiDeviceBean(Parcel in) {
        this.addr = in.readString();
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readInt();
        this.disable = in.readByte() != 0;
        // Read into a temporary first so the -1 marker can be mapped to null before building the
        // Date.
        long tmpInitTime = in.readLong();
        this.initTime = tmpInitTime == -1 ? null : new Date(tmpInitTime);
        this.ownerPhone = in.readString();
        long tmpRegTime = in.readLong();
        this.regTime = tmpRegTime == -1 ? null : new Date(tmpRegTime);
        this.iotHostAddr = in.readString();
        this.coverpic = in.readString();
        this.online = in.readByte() != 0;
        this.ownerAdmin = in.readByte() != 0;
        this.manufacturers = in.readInt();
        this.isLAN = in.readByte() != 0;
        // Uses GizWifiDevice's class loader so the SDK class can be found while unmarshalling.
        this.gizWifiDevice = in.readParcelable(GizWifiDevice.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild beans and bean arrays from a Parcel.
     */
    public static final Parcelable.Creator<WifiDeviceBean> CREATOR = new Parcelable.Creator<WifiDeviceBean>() {
        @Override
        public WifiDeviceBean createFromParcel(Parcel source) {
            return new WifiDeviceBean(source);
        }

        @Override
        public WifiDeviceBean[] newArray(int size) {
            return new WifiDeviceBean[size];
        }
    };
}
