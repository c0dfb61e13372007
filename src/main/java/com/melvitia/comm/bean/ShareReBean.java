package com.melvitia.comm.bean;

/**
 * 分享统计
 *
 */
public class ShareReBean extends BaseBean {
    public int zsid;//知识id
    public int yhid;//用户id
    public int fs;//分享方式
    /**
     * token is the only field here that can be null.
     */
    public String token;
}
