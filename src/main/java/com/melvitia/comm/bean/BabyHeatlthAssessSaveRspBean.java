/*
 * Declares seven public fields on one line, and all of them are Strings.
 */
package com.melvitia.comm.bean;

public class BabyHeatlthAssessSaveRspBean extends BaseRspBean {
	public String pgbbh,pgrq,ycbh,fs,bbpgbid,remark,jg;


}
