/*
 * Response adding one private int fxwd, which is 0 until set, with a standard getter and setter.
 */
package com.melvitia.comm.bean;

/**
 * 用户分享
 */
public class UserShareRspBean extends BaseRspBean {

    private int fxwd;

    public int getFxwd() {
        return fxwd;
    }

    public void setFxwd(int fxwd) {
        this.fxwd = fxwd;
    }
}
