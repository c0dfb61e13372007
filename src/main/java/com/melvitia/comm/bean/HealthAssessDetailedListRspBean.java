/*
 * Holds a response that extends BaseBean: results is a list of entries, each carrying two int
 * fields, three strings and its own list xxlist of option entries, and each option entry has three
 * public string fields.
 */
package com.melvitia.comm.bean;

import java.util.List;

public class HealthAssessDetailedListRspBean extends BaseBean {

    public List<HealthAssessDetailedRsp> results;

    public static class HealthAssessDetailedRsp {

        public int mxxh;
        public int index;
        public String nr;
        public String pgbbh;
        public String jsdz;
        public List<HealthAssessOptionRsp> xxlist;

        public static class HealthAssessOptionRsp {
            public String fs;
            public String nr;
            public String xh;
        }
    }
}
