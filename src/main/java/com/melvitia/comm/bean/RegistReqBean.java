/*
 * Request with private strings sjh, dxid and mm and an int lx. sjh is reached through
 * getPhoneNumber and setPhoneNumber, and the others through accessors named after the field.
 */
package com.melvitia.comm.bean;

/**
 * 注册
 *
 */
public class RegistReqBean extends  BaseBean {
    private String sjh;
    private String dxid;
    private String mm;
    /**
     * Defaults to 0 when setLx is never called.
     */
    private int lx;

    public String getPhoneNumber() {
        return sjh;
    }

    public void setPhoneNumber(String sjh) {
        this.sjh = sjh;
    }

    public void setdxid(String dxid) {
        this.dxid = dxid;
    }

    public String getdxid() {
        return dxid;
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
