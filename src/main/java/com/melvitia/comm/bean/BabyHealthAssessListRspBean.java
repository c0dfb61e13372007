/*
 * Wraps a list of HealthAssess, a static nested Serializable class with three ints and seven
 * Strings.
 */
package com.melvitia.comm.bean;

import java.io.Serializable;
import java.util.List;

public class BabyHealthAssessListRspBean extends BaseRspBean {

	public List<HealthAssess>
		results;
	
	public static class HealthAssess implements Serializable{

		public int
			zt , mf, gdzbd;
		public String
			pgrq , mc ,kh,synld,pgbbh,yl,jsdz;
	}
}
