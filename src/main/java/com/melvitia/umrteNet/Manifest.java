package com.melvitia.umrteNet;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name string, namespaced under com.melvitia.wbaobei rather than this
         * package.
         */
        public static final String JPUSH_MESSAGE="com.melvitia.wbaobei.permission.JPUSH_MESSAGE";
    }
}
