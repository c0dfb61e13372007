package com.melvitia.wbaobei;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
