/*
 * Wraps a list of Medal, a non-static inner class with three ints and two Strings.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class GloryWall_MedalRspBean extends BaseRspBean {
	public List<Medal> results;

	public class Medal {
		public int lx;
		public String xzbh;
		public String xzmc;
		public int xzjb;
		public int hd;

	}
}
