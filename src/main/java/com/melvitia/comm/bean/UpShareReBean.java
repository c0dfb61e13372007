/*
 * Request made of public fields: the ints bbid, yhid, fs and lx, and the strings cjbh and token.
 */
package com.melvitia.comm.bean;

/**
 * 病历分享统计
 *
 */
public class UpShareReBean extends BaseBean {

    public int bbid;
    public String cjbh;
    public int yhid;
    public int fs;
    public int lx;
    public String token;
}
