package com.jalletix.drawithme.gtalk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
