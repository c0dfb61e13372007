/*
 * Adds nothing to BaseRspBean; it only gives this response its own type.
 */
package com.melvitia.comm.bean;

public class UpdataPicStatusRspBean extends BaseRspBean {
}
