package com.brinorix.happyearn;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
