/*
 * Holds three Strings, token, pgbbh and ycbh, plus the int yhid.
 */
package com.melvitia.comm.bean;

public class HealthAssessDetailReBean extends BaseBean {

	public String 
		token,pgbbh,ycbh;
	public int 
		yhid;
}
