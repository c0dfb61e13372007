/*
 * Holds one public int, scid, with no methods.
 */
package com.melvitia.comm.bean;

public class CollectionRspBean  extends BaseRspBean{

	public int 
		scid;
}
