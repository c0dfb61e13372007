/*
 * Mirrors the five fields of AddBabyHeightReBean as public members, with token moved last.
 */
package com.melvitia.comm.bean;

public class AddBabyHeightRspBean extends BaseRspBean {

	public int yhid;
	public int bbid;
	public String sg;
	public String clrq;
	public String token;
}
