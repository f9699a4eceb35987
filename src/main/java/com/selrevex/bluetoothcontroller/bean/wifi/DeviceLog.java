/*
 * Holds one door-opening log entry: device, phone, time, opening-method flag, remaining-battery
 * flag, door index, and text forms of the flag and battery values. The setters for id, deviceId
 * and phone trim surrounding whitespace; the other setters store values as given.
 */
package com.selrevex.bluetoothcontroller.bean.wifi;

import java.util.Date;

public class DeviceLog {
    /**
     * id
     */
    private String id;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 开门者电话
     */
    private String phone;

    /**
     * 开门时间
     */
    private Date time;

    /**
     * 开门方式
     */
    private Integer flag;

    /**
     * 剩余电量
     */
    private Boolean overplus;

    /**
     * Nothing here derives flagName or overplusName from flag and overplus; whoever sets the raw
     * values must set these too.
     */
    private String flagName;

    private String overplusName;

    /**
     * 门号
     */
    private Integer doorIndex;

    public DeviceLog(){};

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Null stays null instead of throwing; e.g. " 42 " is stored as "42".
        this.id = id == null ? null : id.trim();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? null : deviceId.trim();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? null : phone.trim();
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Wrapper types let flag, overplus and doorIndex be null; unboxing a null result into int or
     * boolean throws NullPointerException.
     */
    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Boolean getOverplus() {
        return overplus;
    }

    public void setOverplus(Boolean overplus) {
        this.overplus = overplus;
    }

    public String getFlagName() {
        return flagName;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }

    public String getOverplusName() {
        return overplusName;
    }

    public void setOverplusName(String overplusName) {
        this.overplusName = overplusName;
    }

    public Integer getDoorIndex() {
        return doorIndex;
    }

    public void setDoorIndex(Integer doorIndex) {
        this.doorIndex = doorIndex;
    }
}
