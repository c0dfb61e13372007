package com.melvitia.comm.bean;

/**
 * 注册返回
 *
 */
public class RegistRspBean extends BaseRspBean{
}
