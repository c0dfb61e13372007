package com.melvitia.comm.bean;

/**
 * 用户资料
 *
 */
public class UserDetailsReBean extends BaseBean {

    public int yhid;
    public String token;
    public String dz;//地址
    public String mc;//名称
    public String sjh;//手机号
    public String tpdz;//头图地址
    public String txtpm;//头图名称
    public String yx;//邮箱
    /**
     * It starts at 1 until reassigned, and being boxed, it may also be null.
     */
    public Integer xb = 1;//性别，0=女，1=男
}
