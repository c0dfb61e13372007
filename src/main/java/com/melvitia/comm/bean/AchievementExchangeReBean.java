/*
 * Carries token, yhid, cjjb and cjbh as public fields, with no methods of its own.
 */
package com.melvitia.comm.bean;

public class AchievementExchangeReBean extends BaseBean {

	public String
		token;
	public int
		yhid;
	public int
		cjjb;
	public String 
		cjbh;
}
