/*
 * Response adding a package-private token behind settoken and gettoken, plus an accessKeys object
 * of the nested RefreshOSSTokenRspBean type. That nested type itself extends BaseRspBean, so it
 * inherits the same base fields as the outer response.
 */
package com.melvitia.comm.bean;

public class RefreshTokenRspBean extends BaseRspBean {

    public RefreshOSSTokenRspBean accessKeys;//阿里云存储token

    /**
     * Package-private, so classes outside this package reach it only through settoken and
     * gettoken.
     */
    String token;

    public void settoken(String token) {
        this.token = token;
    }

    public String gettoken() {
        return token;
    }

    /**
     * 阿里云临时OSS上传Token结构体
     */
    public static class RefreshOSSTokenRspBean extends BaseRspBean {
        private static final long serialVersionUID = 1L;
        /**
         * Although it has the same simple name and fields, this is a different class from
         * LoginRspBean.RefreshOSSTokenRspBean, and the two cannot be used in place of each other.
         */
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public String endpoint;
        public String bucketName;
        /**
         * The only field here with no getter; read it from the public field.
         */
        public int expireSeconds;

        public String getaccessKeyId() {
            return accessKeyId;
        }

        public String getaccessKeySecret() {
            return accessKeySecret;
        }

        public String getsecurityToken() {
            return securityToken;
        }

        public String getendpoint() {
            return endpoint;
        }

        public String getbucketName() {
            return bucketName;
        }
    }

}
