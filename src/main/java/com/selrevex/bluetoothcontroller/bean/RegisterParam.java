package com.selrevex.bluetoothcontroller.bean;

/**
 * Body of the register request (sent as JSON): the fields of the password reset (pwd is the Base64
 * password and sign the MD5 signature of (nonce, pwd, phone, timestamp)) and where the phone is; the
 * location fields may be null.
 */
public class RegisterParam extends ValidParam {
    private String country;
    private String province;
    private String city;
    private String district;

    public RegisterParam() {
    }

    public RegisterParam(String nationCode, String phone, String validCode, String pwd, String timestamp, String nonce, String sign) {
        super(nationCode, phone, validCode, pwd, timestamp, nonce, sign);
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
        return "RegisterParam{" + "nationCode=" + getNationCode() + ", " +
                "phone=" + getPhone() + ", " +
                "validCode=" + getValidCode() + ", " +
                "timestamp=" + getTimestamp() + ", " +
                "nonce=" + getNonce() + ", " +
                "sign=" + getSign() + ", " +
                "country=" + country + ", " +
                "province=" + province + ", " +
                "city=" + city + ", " +
                "district=" + district + "}";
    }
}
