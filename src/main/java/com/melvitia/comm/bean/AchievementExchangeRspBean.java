/*
 * Holds nine public fields of int and String type, with no logic, so callers read them directly.
 */
package com.melvitia.comm.bean;

public class AchievementExchangeRspBean extends BaseRspBean {

	public int wds;
	public String cjbh;
	public String cjmc;
	public int cjjb;
	public int cjklq;
	public int cjzsl;
	public int cjsl;
	public String xzbh;
	public String xzmc;
}
