/*
 * Response model extending BaseRspBean. It is mostly public fields, with token and yhid kept
 * private behind lower-case accessors. Two nested types hold the accessKeys value set and each
 * entry of bbList.
 */
package com.melvitia.comm.bean;

import java.io.Serializable;
import java.util.List;

public class LoginRspBean extends BaseRspBean {

    public String txtpm;
    public String bh;
    /**
     * Starts at 1 rather than null, so an object whose xb is never assigned reads 1.
     */
    public Integer xb = 1;
    public String sjh;
    public String tpdz;
    public String dz;
    public String mc;
    public String yx;
    /**
     * Uses the Integer wrapper, so wds can be null, unlike the int fields, which default to 0.
     */
    public Integer wds;
    public RefreshOSSTokenRspBean accessKeys;
    public List<BabyDetails> bbList;
    public int cjklq;
    /**
     * Starts as an empty string, so gettoken on a fresh object returns a non-null value until
     * settoken replaces it.
     */
    private String token = new String();
    private int yhid;

    public int getyhid() {
        return yhid;
    }

    public String gettoken() {
        return token;
    }

    public void settoken(String token) {
        this.token = token;
    }

    public void setyhid( int yhid ) {
        this.yhid = yhid;
    }


    /**
     * 阿里云临时OSS上传Token结构体
     *
     *
     */
    public static class RefreshOSSTokenRspBean  {
        private static final long serialVersionUID = 1L;
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public String endpoint;
        public String bucketName;
        /**
         * The only field here with no getter; it is read directly as a public int.
         */
        public int expireSeconds;
        /**
         * These five getters just return the matching public fields, which callers can also read
         * or assign directly.
         */
        public String getaccessKeyId() {
            return accessKeyId;
        }
        public String getaccessKeySecret() {
            return accessKeySecret;
        }
        public String getsecurityToken() {
            return securityToken;
        }
        public String  getendpoint() {
            return endpoint;
        }
        public String   getbucketName() {
            return bucketName;
        }
    }

    /**
     * Marked Serializable, so each bbList entry can go through Java serialization. Its int fields
     * default to 0, while its Integer fields (sx, czzbh, wdsbh, jy) can stay null.
     */
    public static class BabyDetails implements Serializable {
        public int yhid;
        public int bbid;
        public String mc;
        public int xb;
        public Integer sx;
        public String tpdz;
        public String csrq;
        public Integer czzbh;
        public Integer wdsbh;
        public String txtpm;
        public Integer jy;
        public int jb;
        public String bjh;
        public int code;
        public int up;
        public int zf;
        public int bbpgbsl;
        public int bbtjsl;
        public int bbymsl;
    }
}
