/*
 * Three-field holder for the server's version reply. An unset versionCode reads as 0 and an unset
 * forceUpdate as false.
 */
package com.selrevex.bluetoothcontroller.bean;

/**
 * Latest app version from the server. versionContent holds the change lines separated by ";".
 */
public class VersionBean {
    private int versionCode;
    /**
     * May be null. Split on ";", it gives one change line per part, so "a;b" gives a and b.
     */
    private String versionContent;
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    /**
     * The is prefix makes bean tools see the property as forceUpdate.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
