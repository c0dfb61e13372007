/*
 * Keeps its scalar fields private behind lowercase get/set pairs. token can be set but not read
 * back through this class, and tp is both public and reachable through gettp/settp.
 */
package com.melvitia.comm.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加宝宝就诊记录请求参数
 */
public class AddBabyMedicalRecordReqBean extends BaseBean {

	/**
	 * Fixes the stream version id that is used if instances are serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String
		token, sj, yy,ks, jl ,ys;
	private int
		bbid , yhid;
	/**
	 * Starts as an empty list, so gettp returns a list rather than null unless settp(null) is
	 * called.
	 */
	public List<String>
		tp = new ArrayList<String>();
	

	public int getyhid() {
		return yhid;
	}
	public void setyhid(int yhid) {
		this.yhid = yhid;
	}
	public void setbbid(int bbid) {
		this.bbid = bbid;
	}
	public int getbbid() {
		return bbid;
	}

	public void setsj(String sj) {
		this.sj = sj;
	}

	public String getsj() {
		return sj;
	}

	public String getyy() {
		return yy;
	}

	public void setyy(String yy) {
		this.yy = yy;
	}

	public String getks() {
		return ks;
	}

	public void setks(String ks) {
		this.ks = ks;
	}

	public String getys() {
		return ys;
	}

	public void setys(String ys) {
		this.ys = ys;
	}

	public String getjl() {
		return jl;
	}

	public void setjl(String jl) {
		this.jl = jl;
	}

	public List<String> gettp() {
		return tp;
	}

	/**
	 * Stores the caller's list reference as given, so later changes the caller makes to that list
	 * show through here.
	 */
	public void settp(List<String> tp) {
		this.tp = tp;
	}
	public void settoken(String token) {
		this.token = token;
	}
	
}
