/*
 * Holds a single int field, bbymid, beside whatever BaseRspBean supplies.
 */
package com.melvitia.comm.bean;

/**
 * 提交方案
 * 
 */
public class AddBabyExaminationRspBean extends BaseRspBean {

	public int bbymid;
}
