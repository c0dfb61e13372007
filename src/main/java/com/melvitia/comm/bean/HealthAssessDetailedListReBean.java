/*
 * Holds the Strings token and pgbbh plus the ints yhid and bbid.
 */
package com.melvitia.comm.bean;

public class HealthAssessDetailedListReBean extends BaseBean {

	public String 
		token,pgbbh;
	public int 
		yhid, bbid;
}
