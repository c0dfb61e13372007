/*
 * Declares no members of its own beyond what BaseRspBean provides.
 */
package com.melvitia.comm.bean;

public class ExCollectionRspBean extends BaseRspBean {

}
