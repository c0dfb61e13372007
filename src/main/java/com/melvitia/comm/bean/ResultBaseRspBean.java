/*
 * Response envelope extended with eight integer fields that Gson fills by matching JSON keys.
 */
package com.melvitia.comm.bean;

/**
 * 带奖励的返回：卫豆、成就、成长值、等级上限、升级与宝贝的待办数
 */
public class ResultBaseRspBean extends BaseRspBean {

	public int wdsbh;
	public int cjklq;
	public int czzbh;
	public int curSx;
	public int up;
	public int pgbsl;
	public int tjsl;
	public int ymsl;
}
