/*
 * Every field has a reference type, so any of them can be left null.
 */
package com.melvitia.comm.bean;

public class GiftExchangeReBean extends BaseBean {
public String token;
public Integer yhid;
public Integer lphdzbid;
public Integer lpid;



}
