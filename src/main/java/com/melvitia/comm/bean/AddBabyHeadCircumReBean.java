/*
 * Holds five public fields; tw and clrq stay Strings, so nothing here parses or checks them.
 */
package com.melvitia.comm.bean;

/**
 * 增加宝宝头围参数
 */
public class AddBabyHeadCircumReBean extends BaseBean {

	public String token;
	public int yhid;
	public int bbid;
	public String tw;
	public String clrq;
}
