/*
 * Response for a paged query: results holds one ParentingKnowLedgeQueryRspBean per record, and
 * each record is a flat set of public int and String fields with no behaviour.
 */
package com.melvitia.comm.bean;

import java.util.List;

/**
 * 育儿知识分页查询记录
 *
 */
public class ParentingKnowLedgeQueryListRspBean extends BaseRspBean {

    public List<ParentingKnowLedgeQueryRspBean> results;

    public static class ParentingKnowLedgeQueryRspBean {
        public int zsid;
        public String bt;
        public String sj;
        public String nld;
        public String nrdz;
        public int yhid;
        public String yhmc;
        public int scs;
        public int kfx;
        public int dzs;
        public String sltdz;
        /**
         * Id-like int fields such as scid and dzid read 0 when never assigned, because int fields
         * default to 0.
         */
        public int scid;
        public int dzid;
        public int fxs;
        public String gjz;
    }
}
