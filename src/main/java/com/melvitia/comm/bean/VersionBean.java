/*
 * Request holding one string bh, which starts as "android" and can be replaced through setBh.
 */
package com.melvitia.comm.bean;

public class VersionBean extends BaseBean {

    private String bh = "android";

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }
}
