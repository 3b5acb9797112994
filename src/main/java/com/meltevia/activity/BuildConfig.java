package com.meltevia.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
