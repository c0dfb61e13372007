/*
 * Request holding two private strings, sjh and cpuid, each with a plain getter and setter and no
 * checks on the value.
 */
package com.melvitia.comm.bean;

/**
 * 忘记密码短信验证码
 *
 */
public class RetrievePasswordVerifiCodeReqBean extends BaseBean {

    private String sjh;
    private String cpuid;

    public String getsjh() {
        return sjh;
    }

    public void setsjh(String sjh) {
        this.sjh = sjh;
    }

    public String getcpuid() {
        return cpuid;
    }

    public void setcpuid(String cpuid) {
        this.cpuid = cpuid;
    }
}
