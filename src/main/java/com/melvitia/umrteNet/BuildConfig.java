package com.melvitia.umrteNet;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
