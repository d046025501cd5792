package com.peldato.extralitefacebook;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
