/*
 * A plain class that groups lphdzbid, two String fields and a list of GiftExchangeDeails.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class GiftExchangeList {
	
public Integer lphdzbid;
	public String jzsj;
	public String kssj;
	public List<GiftExchangeDeails> mxList;
}
