/*
 * Combines scalar fields with four lists of static nested types, and each nested type also extends
 * BaseRspBean. The Add*ReBean classes keep tz, sg and tw as Strings, but the nested list items
 * here store them as floats.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class BabyALLNowRspBean extends BaseRspBean {

	public int yhid;
	public int bbid;
	public String mc;
	public String csrq;
	public String bbnl;
	public int xb;
	public int jb;
	public String txtpm;
	
	/**
	 * This list and the three below it have no initializer, so each stays null until assigned and
	 * callers must check before iterating.
	 */
	public List<BabyNowRspBean> results;
	public List<BabyNowWeightRspBean> tzList;
	public List<BabyNowHeightRspBean> sgList;
	public List<BabyNowHeadCircumRspBean> twList;
	
	/**
	 * This class is static nested, so it can be created without an enclosing BabyALLNowRspBean.
	 */
	public static class BabyNowRspBean extends BaseRspBean{

		public int lx;
		public String zws;
		public String z1sd;
		public String f1sd;
		
	}
	
	public static class BabyNowWeightRspBean extends BaseRspBean{

		public int bbid;
		public int tzzt;
		public float tz;
		public String clrq;
		public String csrq;
		public String bbnl;
		public String clrqStr;
		public int yhid;
		public int bbtzid;
		
	}
	
	public static class BabyNowHeightRspBean extends BaseRspBean{

		public int bbid;
		public String bbnl;
		public int bbsgid;
		public float sg;
		public String clrq;
		public String clrqStr;
		public String csrq;
		public int sgzt;
		public int yhid;
	}
	
	public static class BabyNowHeadCircumRspBean extends BaseRspBean{

		public int bbid;
		public String bbnl;
		/**
		 * The id field here is named bbtzid, the same name the weight item uses.
		 */
		public int bbtzid;
		public float tw;
		public String clrq;
		public String clrqStr;
		public String csrq;
		public int twzt;
		public int yhid;
	}
	
}
