/*
 * Adds a package-private dxid to BaseRspBean, which outside code can read only through getdxid.
 */
package com.melvitia.comm.bean;

/**
 * 忘记密码短信验证码返回
 *
 */
public class RetrievePasswordVerifiCodeRspBean extends BaseRspBean{
    String dxid;
    public String getdxid() {
        return dxid;
    }
}
