/*
 * Serializable bean for a baby log entry with ids, time, hospital, department, doctor, content,
 * state, user, type and picture list. Only ID has accessors in the shown class.
 */
package com.melvitia.modle;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 宝宝日志信息
 *
 */
public class BaybyDetailed implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
	private int ID;
	private Integer BBID;
	private String BLID;
	private Integer SJ;
	private Integer YY;
	private String KS;
	private String YS;
	private String JL;
	private Long ZT;
	private Integer YHID;
	private String LC;
	
	/**
	 * Each map in this list pairs string keys with boolean flags.
	 */
	private List<Map<String, Boolean>> picList;
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	

	
}
