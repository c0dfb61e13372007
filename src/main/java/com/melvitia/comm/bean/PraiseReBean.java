/*
 * Request with public int zsid and yhid, which default to 0, plus a token string.
 */
package com.melvitia.comm.bean;

/**
 * 点赞
 *
 */
public class PraiseReBean extends BaseBean {
    public int zsid;
    public int yhid;
    public String token;
}
