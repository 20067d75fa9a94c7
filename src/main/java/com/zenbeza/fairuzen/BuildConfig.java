package com.zenbeza.fairuzen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
