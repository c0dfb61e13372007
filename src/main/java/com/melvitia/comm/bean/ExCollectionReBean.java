/*
 * Holds a token string with yhid and scid as public ints.
 */
package com.melvitia.comm.bean;

public class ExCollectionReBean extends BaseBean {

	public String
		token;
	public int
		yhid, scid;
}
