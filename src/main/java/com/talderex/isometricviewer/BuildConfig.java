package com.talderex.isometricviewer;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talderex.isometricviewer";
    public static final String BUILD_TYPE = "release";
    public static final boolean VERBOSE = false;
}
