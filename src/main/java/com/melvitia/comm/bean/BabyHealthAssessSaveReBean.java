/*
 * Carries identifying fields plus xxlist, a list of HealthAssessItemSave entries; pgbbh appears
 * both on the bean and on each item.
 */
package com.melvitia.comm.bean;

import java.io.Serializable;
import java.util.List;

public class BabyHealthAssessSaveReBean extends BaseBean {

	public String
		token , kh, pgbbh;
	public int
		yhid , bbid;
	public List<HealthAssessItemSave>
		xxlist;
	
	public static class HealthAssessItemSave implements Serializable{

		public String
			pgbbh, xh, nr, fs;
		public int
			mxxh;
	}
}
