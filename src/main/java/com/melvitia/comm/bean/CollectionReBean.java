/*
 * Holds a token plus the ints yhid and zsid, all public.
 */
package com.melvitia.comm.bean;

public class CollectionReBean extends BaseBean {

	public String
		token;
	public int
		yhid, zsid;
}
