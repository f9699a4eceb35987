package com.selrevex.bluetoothcontroller.bean.wifi;

/**
 * A member of a Wi-Fi device's family. flag 0 is the owner, any other value a member.
 */
public class FamilyMemberBean {
    private String phone;
    private String nationCode;
    private int flag;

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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
