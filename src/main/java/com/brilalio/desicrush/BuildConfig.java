package com.brilalio.desicrush;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
