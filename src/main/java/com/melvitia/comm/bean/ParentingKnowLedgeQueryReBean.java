/*
 * Query request with three public String fields; here yhid is a String, unlike the int yhid in the
 * other beans.
 */
package com.melvitia.comm.bean;

/**
 * 育儿知识查询请求记录
 *
 */
public class ParentingKnowLedgeQueryReBean extends BaseBean {

    public String nld;//类型
    public String gjz;//关键字
    public String yhid;
}
