package com.melvitia.comm.bean;

/**
 * 删除就诊记录返回参数
 * 
 */
public class DelblRspBean extends BaseRspBean {

}
