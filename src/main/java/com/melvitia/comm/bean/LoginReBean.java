/*
 * Request body with three private fields. Because sjh is read and written through getPhoneNumber
 * and setPhoneNumber, the property name and the field name differ.
 */
package com.melvitia.comm.bean;

public class LoginReBean extends BaseBean {

    private String sjh;
    private String mm;
    private int lx;

    public String getPhoneNumber() {
        return sjh;
    }

    public void setPhoneNumber(String sjh) {
        this.sjh = sjh;
    }

    public String getmm() {
        return mm;
    }

    public void setmm(String mm) {
        this.mm = mm;
    }

    public int getLx() {
        return lx;
    }

    public void setLx(int lx) {
        this.lx = lx;
    }
}
