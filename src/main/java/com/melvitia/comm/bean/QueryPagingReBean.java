/*
 * Request naming a record set by the int ids bbid and yhid, together with a token string.
 */
package com.melvitia.comm.bean;

/**
 * 查询宝宝病历
 *
 */
public class QueryPagingReBean extends BaseBean {
    public int bbid;
    public int yhid;
    public String token;
}
