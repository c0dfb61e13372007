/*
 * Holds a token string and three ints: yhid, bbid and bbtzid.
 */
package com.melvitia.comm.bean;

public class DelBabyWeightReBean extends BaseBean {

	public String
		token;
	public int
		yhid, bbid, bbtzid;
}
