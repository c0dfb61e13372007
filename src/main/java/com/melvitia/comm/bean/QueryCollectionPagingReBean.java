/*
 * Request carrying an int yhid and a token string, on top of the fields BaseBean declares.
 */
package com.melvitia.comm.bean;

/**
 * 查询个人收藏
 *
 */
public class QueryCollectionPagingReBean extends BaseBean {

    public int yhid;
    public String token;
}
