/*
 * Declares no members beyond those BaseRspBean provides.
 */
package com.melvitia.comm.bean;

public class ExPraiseRspBean extends BaseRspBean {
	
}
