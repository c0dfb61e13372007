/*
 * Uses two levels of non-static inner classes: results lists BabyHealthAssessTC items, and each of
 * those lists BabyHealthAssessTCDetail items in zdlist.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class BabyHealthAssessTCRspBean extends BaseRspBean {

	public List<BabyHealthAssessTC>
		results;
	
	public class BabyHealthAssessTCDetail{
		public String
			jsdz,pgbbh,synld,mc;
		/**
		 * Here yl is an int, whereas HealthAssess in BabyHealthAssessListRspBean declares it as a
		 * String.
		 */
		public int
			mf,gdzbd,zt,yl;
	}
	
	public class BabyHealthAssessTC{
		public String
			kh,xsbt;
		public int
			wwcs,lx;
		
		public List<BabyHealthAssessTCDetail>
			zdlist;
	}

}
