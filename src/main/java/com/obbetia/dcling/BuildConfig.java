package com.obbetia.dcling;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
