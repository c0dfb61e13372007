/*
 * Holds five public fields: token and pgbbh as Strings, and yhid, bbid and bbpgbid as ints.
 */
package com.melvitia.comm.bean;

/**
 * 历史评估详情
 */
public class BabyHealthAssessHistoryRecordReBean extends BaseBean {

	public String
		token , pgbbh;
	public int
		yhid, bbid, bbpgbid;
}
