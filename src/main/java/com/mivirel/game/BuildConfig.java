package com.mivirel.game;

public final class BuildConfig {
    public static final String ADS_MODE = "test";
    public static final String AD_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String AD_REWARDED = "ca-app-pub-3940256099942544/5224354917";
    public static final String APPLICATION_ID = "com.mivirel.game";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 50;
    public static final String VERSION_NAME = "4.1.0";
}
