/*
 * Response exposing dxid read-only through getdxid; the field is package-private and has no
 * setter.
 */
package com.melvitia.comm.bean;

/**
 * 忘记密码返回
 *
 */
public class RetrievePasswordRspBean extends BaseRspBean {
    String dxid;
    public String getdxid() {
        return dxid;
    }
}
