package com.lorvelia.artisancat;

public final class BuildConfig {
    public static final boolean IS_DEBUG = false;
}
