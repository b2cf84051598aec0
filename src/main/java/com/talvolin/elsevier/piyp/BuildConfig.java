package com.talvolin.elsevier.piyp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
