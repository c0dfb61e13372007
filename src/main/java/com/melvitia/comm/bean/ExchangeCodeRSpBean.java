/*
 * Holds xsbt and a list of non-static inner detail items, each with three String fields.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class ExchangeCodeRSpBean extends BaseRspBean{
	
	public List<ExchangeCodeDetailRSpBean>
		results;
	
	public class ExchangeCodeDetailRSpBean{
		public String
			pgbbh;
		public String
			synld;
		public String
			mc;
	}
	
	public String
		xsbt;
	
}
