/*
 * Holds a token string and three ints: yhid, bbid and bbsgid.
 */
package com.melvitia.comm.bean;

public class DelBabyHeightReBean extends BaseBean {

	public String
		token;
	public int
		yhid, bbid, bbsgid;
}
