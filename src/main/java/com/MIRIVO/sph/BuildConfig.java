package com.MIRIVO.sph;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
