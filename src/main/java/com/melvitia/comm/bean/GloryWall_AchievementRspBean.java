/*
 * Wraps a list of Achievement, a non-static inner class; wds is a String here but an int in
 * AchievementExchangeRspBean.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class GloryWall_AchievementRspBean extends BaseRspBean {
	public List<Achievement> results;

	public class Achievement {
		public String cjmc;
		public String cjbh;
		public int cjjb;
		public String wds;
		public String bz;
		public int cjsl;
		public int cjzsl;

	}
}
