/*
 * Wraps a list of BabyCaccine entries, a static nested Serializable class holding thirteen public
 * fields.
 */
package com.melvitia.comm.bean;

import java.io.Serializable;
import java.util.List;

public class BabyCaccineListRspBean extends BaseRspBean {

	/**
	 * This list has no initializer, so it stays null until assigned and callers must check it
	 * before iterating.
	 */
	public List<BabyCaccine> results;
	
	public static class BabyCaccine implements Serializable {
		public int yhid;
		public int bbid;
		public int ymid;
		public String mc;
		public String ts;
		public String txsj;
		public String jzrq;
		public int jz;
		public String yjzrq;
		public int kjz;
		public String synlmc;
		public int bd;
		public int mf;
	}
}
