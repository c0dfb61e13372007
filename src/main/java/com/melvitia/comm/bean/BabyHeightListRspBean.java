/*
 * Wraps a list of BabyHeight, a static nested class; here bbnl is an int and sg is a String,
 * unlike the float items in BabyALLNowRspBean.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class BabyHeightListRspBean extends BaseRspBean {
	
	public List<BabyHeight> results;
	
	public static class BabyHeight{
		public int bbid;
		public int bbsgid;
		public int bbnl;
		public int sgzt;
		public String clrq;
		public String csrq;
		public String sg;
		public int yhid;
		
	}

}
