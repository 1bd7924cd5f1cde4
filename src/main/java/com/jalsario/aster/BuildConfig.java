package com.jalsario.aster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
