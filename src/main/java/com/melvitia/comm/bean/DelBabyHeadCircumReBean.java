/*
 * Holds a token string and three ints: yhid, bbid and bbtwid.
 */
package com.melvitia.comm.bean;

public class DelBabyHeadCircumReBean extends BaseBean{

	public String
		token;
	public int
		yhid , bbid , bbtwid;
}
