package com.melvitia.comm.bean;

/**
 * 用户资料返回
 *
 */
public class UserDetailsRspBean extends BaseRspBean{
}
