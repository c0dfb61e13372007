/*
 * Request bean with four private fields. sjh, mm and token each have a String getter and setter,
 * and yhid has an int getter and setter, all named in lower case after the field.
 */
package com.melvitia.comm.bean;

public class RefreshTokenReqBean extends  BaseBean  {


    private String sjh;
    private String mm;
    private String token;
    private int yhid;

    public int getyhid() {
        return yhid;
    }


    public void setyhid( int yhid ) {
        this.yhid = yhid;
    }




    public String getmm() {
        return mm;
    }

    public String getsjh() {
        return sjh;
    }


    public void setsjh(String sjh) {
        this.sjh = sjh;
    }

    public void setmm(String mm) {
        this.mm = mm;
    }

    public void settoken(String token) {
        this.token = token;
    }

    public String gettoken(  ) {
        return token;
    }
}
