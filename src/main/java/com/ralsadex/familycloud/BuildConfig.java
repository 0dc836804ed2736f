package com.ralsadex.familycloud;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
