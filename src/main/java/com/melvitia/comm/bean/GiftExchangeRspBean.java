/*
 * Holds token, yhid and a list of GiftExchangeList entries.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class GiftExchangeRspBean extends BaseRspBean {
	public String token;
	public int yhid;
	public List<GiftExchangeList> results;
}
