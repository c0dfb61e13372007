/*
 * Wraps a list of GiftExchangeHistoryList, a non-static inner class of seven public fields.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class GiftExchangeHistoryRsp extends BaseRspBean{
public List<GiftExchangeHistoryList> results ;
	
public class GiftExchangeHistoryList{
		
		public int lphdzbid;
		public String sj;
		public float jg;
		public int lpid;
		public int yhid;
		public String lpm;
		public int lpdhid;
		
	}
}
