/*
 * Response listing entries in results. Each entry is a flat record of int ids and String fields,
 * all public and assigned directly.
 */
package com.melvitia.comm.bean;

import java.util.List;

/**
 * 查询个人收藏
 *
 */
public class QueryCollectionPagingRspListBean extends BaseRspBean {

    public List<QueryyCollectionPagingRspBean> results;

    public static class QueryyCollectionPagingRspBean {

        public int blid;
        public String gjz;
        public String bt;
        public String sj;
        public String nld;
        public String nrdz;
        public int yhid;
        public int zsid;
        public String sltdz;
        public int scid;
        /**
         * Unset int fields here read 0, so 0 cannot be told apart from a missing value.
         */
        public int dzid;
    }

}
