/*
 * Holds the custom push-message permission name, whose prefix matches Config.PACKAGE.
 */
package com.melvitia.comm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.melvitia.wbaobei.permission.JPUSH_MESSAGE";
    }
}
