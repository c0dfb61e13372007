/*
 * Holds only public fields, four Strings and three ints, with no methods.
 */
package com.melvitia.comm.bean;

public class BabyHealthAssessReBean extends BaseBean{

	public String
		token , kh, pgbbh, flbh;
	public int
		yhid, bbid, pgblx ;
}
