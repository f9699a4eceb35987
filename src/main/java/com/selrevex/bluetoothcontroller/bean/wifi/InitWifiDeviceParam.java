/*
 * Mutable holder for the body that registers a new device. It holds the device's identity, the
 * signing fields and a location, given both as coordinates and as country, province, city,
 * district and address text. Nothing is validated here, and every field is set through its own
 * setter.
 */
package com.selrevex.bluetoothcontroller.bean.wifi;

/**
 * Body of the request that registers a newly onboarded Wi-Fi device on the server (sent as
 * JSON). sign is the MD5 signature of (deviceId, token, timestamp, nonce).
 */
public class InitWifiDeviceParam {
    private String deviceId;
    private String deviceName;
    /**
     * addr and address are separate fields, and nothing here keeps them in step.
     */
    private String addr;
    /**
     * sign is built from timestamp and nonce together with deviceId and a token that this class
     * does not hold. It must be recomputed whenever deviceId, timestamp or nonce changes.
     */
    private String timestamp;
    private String nonce;
    private String sign;
    /**
     * latitude and longitude are primitive doubles, so an unset pair reads as 0.0, 0.0 rather than
     * null. A body with no location still carries those numbers.
     */
    private double latitude;
    private double longitude;
    /**
     * The text location fields stay null until they are set.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String address;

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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
