/*
 * Holds a list of HealthAssessClassification, a non-static inner class, so each item needs an
 * enclosing bean instance.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class BabyHealthAssessClassificationListRspBean extends BaseRspBean{

	public List<HealthAssessClassification>
		results;
	public class HealthAssessClassification{
		public int 
			xh;
		public String
			bh,mc;
	}
}
