package com.ralvebex.mdvr.direct;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
