/*
 * Response whose results list holds records made of int ids, several strings and a nested list
 * tpdz.
 */
package com.melvitia.comm.bean;

import java.util.List;

/**
 * 查询宝宝病历返回结果
 *
 */
public class QueryPagingRspListBean extends BaseRspBean {

    public List<QueryPagingRspBean> results;

    public static class QueryPagingRspBean {
        public int bbid;
        public int blid;
        public String ys;
        public String sj;
        public String jl;
        public int yhid;
        public int zt;
        public String yy;
        public String ks;
        /**
         * Each tpdz element is a subQueryPagingRspBean with three strings (dz, ydz, tpm), so a
         * single record can carry several such entries.
         */
        public List<subQueryPagingRspBean> tpdz;

        public static class subQueryPagingRspBean {
            public String dz;
            public String ydz;
            public String tpm;
        }
    }

}
