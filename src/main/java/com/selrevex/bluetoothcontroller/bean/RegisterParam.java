package com.selrevex.bluetoothcontroller.bean;

/**
 * Body of the register request (sent as JSON). pwd is the Base64 password and sign the MD5
 * signature of (nonce, pwd, phone, timestamp); the location fields may be null.
 */
public class RegisterParam {
    private String nationCode;
    private String phone;
    private String validCode;
    private String pwd;
    private String timestamp;
    private String nonce;
    private String sign;
    private String country;
    private String province;
    private String city;
    private String district;

    public RegisterParam() {
    }

    public RegisterParam(String nationCode, String phone, String validCode, String pwd, String timestamp, String nonce, String sign) {
        this.nationCode = nationCode;
        this.phone = phone;
        this.validCode = validCode;
        this.pwd = pwd;
        this.timestamp = timestamp;
        this.nonce = nonce;
        this.sign = sign;
    }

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

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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

    @Override
    public String toString() {
        return "RegisterParam{" + "nationCode=" + nationCode + ", " +
                "phone=" + phone + ", " +
                "validCode=" + validCode + ", " +
                "timestamp=" + timestamp + ", " +
                "nonce=" + nonce + ", " +
                "sign=" + sign + ", " +
                "country=" + country + ", " +
                "province=" + province + ", " +
                "city=" + city + ", " +
                "district=" + district + "}";
    }
}
