package com.selrevex.bluetoothcontroller.bean;

/**
 * An account as the server returns it on login and register. pwd is set locally to the Base64
 * password; jzyAccount and jzyPwd are the account's Gizwits credentials.
 */
public class Account {
    private String id;
    private String phone;
    private String nationCode;
    private String pwd;
    private String token;
    private String jzyAccount;
    private String jzyPwd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getJzyAccount() {
        return jzyAccount;
    }

    public void setJzyAccount(String jzyAccount) {
        this.jzyAccount = jzyAccount;
    }

    public String getJzyPwd() {
        return jzyPwd;
    }

    public void setJzyPwd(String jzyPwd) {
        this.jzyPwd = jzyPwd;
    }
}
