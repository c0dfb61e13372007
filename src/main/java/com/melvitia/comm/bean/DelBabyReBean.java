/*
 * Holds a token string and two ints, yhid and bbid.
 */
package com.melvitia.comm.bean;

public class DelBabyReBean extends BaseBean {

	public String
		token;
	public int
		yhid, bbid;
}
