/*
 * Holds a token string with yhid and dzid as public ints.
 */
package com.melvitia.comm.bean;

public class ExPraiseReBean extends BaseBean {
	public String
		token;
	public int
		yhid, dzid;
	
}
