/*
 * Wraps a list of non-static inner detail items, each with five Strings and three ints; creating
 * one needs an outer instance.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class BabyHealthAssessHistoryRecordDetailRspBean extends BaseRspBean {

	public List<BabyHealthAssessHistoryRecordDetail>
		results;
	
	public class BabyHealthAssessHistoryRecordDetail{
		public String
			nr, xh, pgbbh, xxnr, code ;
		public int
			mxxh, bbpgbid ,	fs;
	}

}
