/*
 * Request with private int ids yhid, bbid and blid and a token string. The ids have lower-case
 * getters and setters, and token is written through settoken.
 */
package com.melvitia.comm.bean;

public class UpdatePicStatusReqBean extends  BaseBean {

    private static final long serialVersionUID = 1L;
    private int yhid;
    private int bbid;
    private int blid;
    private String token;

    public int getyhid() {
        return yhid;
    }


    public void setyhid( int yhid ) {
        this.yhid = yhid;
    }

    public void setbbid( int bbid ) {
        this.bbid = bbid;
    }

    public int getbbid( ) {
        return bbid;
    }


    public void setblid( int blid) {
        this.blid= blid;
    }

    public int getblid( ) {
        return blid;
    }

    public void settoken( String token ) {
        this.token = token;
    }
}
