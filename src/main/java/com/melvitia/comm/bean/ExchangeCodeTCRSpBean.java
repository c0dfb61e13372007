/*
 * results lists ExchangeCodeDetailsRSpBean items, and each holds its own zdlist of
 * ExchangeCodeTCDetailRSpBean; both are non-static inner classes that need an outer instance.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class ExchangeCodeTCRSpBean extends BaseRspBean{

	public List<ExchangeCodeDetailsRSpBean>
		results;

	public class ExchangeCodeDetailsRSpBean{
		
		public List<ExchangeCodeTCDetailRSpBean>
			zdlist;
		
		public String 
			kh, xsbt;
		
		public int 
			bbid, lx;

	}
	
	public class ExchangeCodeTCDetailRSpBean{
		
		public String 
			pgbbh, synld, jsdz, mc;
		public int 
			mf, yl, zt;
	}
}
