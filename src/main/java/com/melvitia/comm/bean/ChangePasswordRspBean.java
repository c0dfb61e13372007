package com.melvitia.comm.bean;

/**
 * 修改密码返回 bean
 */
public class ChangePasswordRspBean extends BaseRspBean {

}
