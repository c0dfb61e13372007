/*
 * Holds three public ints that AddBabyRspBean also declares under the same names.
 */
package com.melvitia.comm.bean;

public class ChangeBabyRspBean extends BaseRspBean {
	
	public int
		bbpgbsl;
	public int
		bbymsl;
	public int
		bbtjsl;
}
