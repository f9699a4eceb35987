/*
 * Holds one account record as six plain strings: a record id, an account id, and the jzy account
 * name, password, uid and token. There is no logic or validation, so every field is null until its
 * setter runs, and each getter returns exactly what was stored.
 */
package com.selrevex.bluetoothcontroller.bean;

public class JzyAccount {
    private String id;
    private String accountId;
    private String jzyAccount;
    private String jzyPwd;
    private String jzyUid;
    private String jzyToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getJzyUid() {
        return jzyUid;
    }

    public void setJzyUid(String jzyUid) {
        this.jzyUid = jzyUid;
    }

    public String getJzyToken() {
        return jzyToken;
    }

    public void setJzyToken(String jzyToken) {
        this.jzyToken = jzyToken;
    }
}
