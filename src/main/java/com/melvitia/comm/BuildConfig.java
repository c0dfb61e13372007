package com.melvitia.comm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
