package com.welneza.fastlitefacebook;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
