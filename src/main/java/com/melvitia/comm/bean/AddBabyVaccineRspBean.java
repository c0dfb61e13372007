/*
 * Holds one int, bbymid, which is the same field that AddBabyExaminationRspBean declares.
 */
package com.melvitia.comm.bean;

/**
 * 宝宝疫苗
 * 
 */
public class AddBabyVaccineRspBean extends BaseRspBean {

	public int bbymid;
}
