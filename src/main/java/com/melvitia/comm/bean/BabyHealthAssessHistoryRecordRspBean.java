/*
 * Nests detail items inside records: results holds BabyHealthAssessHistoryRecord entries, and each
 * entry carries its own list of BabyHealthAssessHistoryRecordDetail. Both are non-static inner
 * classes, so their instances need an enclosing bean.
 */
package com.melvitia.comm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 历史评估记录列表
 */
public class BabyHealthAssessHistoryRecordRspBean extends BaseRspBean {

	public List<BabyHealthAssessHistoryRecord> results;
	
	public class BabyHealthAssessHistoryRecordDetail implements Serializable{
		public int 
			bbpgbid,yhid,bbid,jg;
		public String
			pgbbh,synld,pgrq,mc,remark,ycbh;		
		
	}
	
	public class BabyHealthAssessHistoryRecord{
		public String
			pgbbh, mc;
		
		public List<BabyHealthAssessHistoryRecordDetail>
			list;
	}

}
