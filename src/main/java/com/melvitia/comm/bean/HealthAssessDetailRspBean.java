/*
 * Wraps a list of HealthAssessDetail, a non-static inner class holding two Strings and an int
 * code.
 */
package com.melvitia.comm.bean;

import java.util.List;

/**
 * 测评结果
 */
public class HealthAssessDetailRspBean extends BaseRspBean {


	
	public List<HealthAssessDetail>
		results;
	
	public class HealthAssessDetail{
		public String 
			wt , clfs;
		public int 
			code;
	}

}
