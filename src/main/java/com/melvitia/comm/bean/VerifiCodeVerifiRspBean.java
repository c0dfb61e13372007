package com.melvitia.comm.bean;

/**
 * 验证验证码返回
 *
 */
public class VerifiCodeVerifiRspBean extends BaseRspBean{
}
