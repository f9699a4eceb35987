/*
 * Plain mutable holder of the seven login fields, one getter and setter per field, with no checks,
 * so any field left unset stays null. Renaming a field or its getter can change the key that the
 * JSON body carries.
 */
package com.selrevex.bluetoothcontroller.bean;

/**
 * Body of the login request (sent as JSON). pwd is the Base64 password; the location fields
 * may be null.
 */
public class LoginParam {
    /**
     * The country calling code is kept apart from phone. Both are plain strings with no format
     * check here.
     */
    private String nationCode;
    private String phone;
    private String pwd;
    /**
     * Nothing requires the four location fields, so each may stay null.
     */
    private String country;
    private String province;
    private String city;
    private String district;

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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
}
