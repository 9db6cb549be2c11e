package com.zenrono.android.coursestore;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
