package com.Smart.EMR;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
