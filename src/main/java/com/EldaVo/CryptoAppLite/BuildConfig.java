package com.EldaVo.CryptoAppLite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
