/*
 * Request with private strings sjh, yzm and dxid. sjh is reached through getPhoneNumber and
 * setPhoneNumber, the other two through accessors named after the field, and no value is checked.
 */
package com.melvitia.comm.bean;

/**
 * 验证验证码
 *
 */
public class VerifiCodeVerifiReqBean extends BaseBean {

    private String sjh;
    private String yzm;
    private String dxid;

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




    public String getyzm() {
        return yzm;
    }

    public void setyzm(String yzm) {
        this.yzm = yzm;
    }

}
