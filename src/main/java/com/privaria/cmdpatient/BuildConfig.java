package com.privaria.cmdpatient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
