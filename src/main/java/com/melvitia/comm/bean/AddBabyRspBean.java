/*
 * Holds seven public int fields; sx is explicitly set to 0, which matches Java's default.
 */
package com.melvitia.comm.bean;

/**
 * 添加宝宝返回参数
 */
public class AddBabyRspBean extends BaseRspBean {
	public int bbid;
	public int sx = 0;
	public int bbpgbsl;
	public int bbymsl;
	public int bbtjsl;
	public int jy;
	public int jb;
}
