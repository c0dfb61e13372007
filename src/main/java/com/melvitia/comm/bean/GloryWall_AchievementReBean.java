/*
 * Holds token and a boxed yhid, which can be null, unlike the int yhid in most other beans.
 */
package com.melvitia.comm.bean;

/**
 * 成就
 * 
 * */
public class GloryWall_AchievementReBean extends BaseBean {

	public String token;
	public Integer yhid;
}
