/*
 * Serializable log entry that keeps log, record, user and baby ids, along with time, hospital,
 * department, doctor, content, state and log type. Every field is read and written through plain
 * accessors.
 */
package com.melvitia.db.model;

import java.io.Serializable;

public class UserLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String fields start as new empty String objects rather than null, so a getter called before
	 * its setter does not return null.
	 */
	private String ID=new String();// 日志Id，操作类型+Id+记录时间
	private int  BLID;// 病历Id
	private int  YHID;// 用户Id
	private int  BBID;// 宝宝Id
	/**
	 * SJ is public while the other fields are private. It can therefore be changed directly as
	 * well as through setSJ.
	 */
	public  String SJ=new String();// 记录时间
	private String YY=new String();// 记录医院
	private String KS=new String();// 记录科室
	private String YS=new String();// 记录医生
	private String JL=new String();// 记录内容
	/**
	 * ZT and LC read 0 until set.
	 */
	private int 	ZT;// 状态
	private int 	LC;//日志类型
	
	
	
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getBLID() {
		return BLID;
	}

	public void setBLID(int blid) {
		this.BLID = blid;
	}

	public int getYHID() {
		return YHID;
	}

	public void setYHID(int yhid) {
		YHID = yhid;
	}

	public int getBBID() {
		return BBID;
	}

	public void setBBID(int bbid) {
		this.BBID = bbid;
	}

	public void setSJ(String sJ) {
		SJ = sJ;
	}

	public String getSJ() {
		return SJ;
	}

	public void setYY(String yY) {
		YY = yY;
	}

	public String getYY() {
		return YY;
	}

	public void setKS(String kS) {
		KS = kS;
	}

	public String getKS() {
		return KS;
	}

	public void setYS(String yS) {
		YS = yS;
	}

	public String getYS() {
		return YS;
	}

	public void setJL(String jL) {
		JL = jL;
	}

	public String getJL() {
		return JL;
	}

	public void setZT(int zT) {
		ZT = zT;
	}

	public int getZT() {
		return ZT;
	}

	public void setLC(int lC) {
		LC = lC;
	}

	public int getLC() {
		return LC;
	}
	
	
	
	
}
