/*
 * Request with four private strings (sjh, xmm, dxid, yzm), each behind a lower-case getter and
 * setter. Nothing is validated, so values, null included, pass through exactly as set.
 */
package com.melvitia.comm.bean;

/**
 * 忘记密码
 *
 */
public class RetrievePasswordReqBean extends BaseBean {

    private String sjh;
    private String xmm;
    private String dxid;
    private String yzm;

    public String getsjh() {
        return sjh;
    }

    public void setsjh(String sjh) {
        this.sjh = sjh;
    }

    public String getxmm() {
        return xmm;
    }

    public void setxmm(String xmm) {
        this.xmm = xmm;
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
