package com.melvitia.comm.bean;

/**
 * 分享统计返回
 *
 */
public class ShareRspBean extends BaseRspBean {
}
