/*
 * Request of public fields: an Integer yhid that stays null until assigned, plus the strings
 * token, deviceid, regid and channelid.
 */
package com.melvitia.comm.bean;

/**
 * 获取个人资料
 *
 */
public class YhzlReqBean extends BaseBean {


    public Integer yhid;
    public String token;
    public String deviceid;
    public String regid;
    public String channelid;
}
