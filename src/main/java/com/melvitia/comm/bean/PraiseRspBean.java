/*
 * Response adding a single public int dzid to BaseRspBean; it is 0 if never assigned.
 */
package com.melvitia.comm.bean;

/**
 * 点赞返回
 *
 */
public class PraiseRspBean extends BaseRspBean {
    public int dzid;
}
