/*
 * Carries a manufacturer number, a code string and a device id, and can be passed between
 * components as a Parcelable.
 */
package com.selrevex.bluetoothcontroller.bean.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 设备密码Bean位
 *
 */
public class QRCodeResultBean implements Parcelable{

    /** 厂商 */
    private int manufacturers;
    private String code;
    private String deviceId;

    public QRCodeResultBean() {
    }

    public int getManufacturers() {
        return manufacturers;
    }

    public void setManufacturers(int manufacturers) {
        this.manufacturers = manufacturers;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.manufacturers);
        dest.writeString(this.code);
        dest.writeString(this.deviceId);
    }

    /**
     * Null strings survive the round trip, since writeString and readString handle null.
     */
    protected QRCodeResultBean(Parcel in) {
        this.manufacturers = in.readInt();
        this.code = in.readString();
        this.deviceId = in.readString();
    }

    /**
     * Required by Parcelable to rebuild single objects and arrays of this bean.
     */
    public static final Parcelable.Creator<QRCodeResultBean> CREATOR = new Parcelable.Creator<QRCodeResultBean>() {
        @Override
        public QRCodeResultBean createFromParcel(Parcel source) {
            return new QRCodeResultBean(source);
        }

        @Override
        public QRCodeResultBean[] newArray(int size) {
            return new QRCodeResultBean[size];
        }
    };
}
