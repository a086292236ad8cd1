package com.tordera.map2p;

/**
 * Build constants. This build has no product flavours, so FLAVOR is empty.
 */
public final class BuildConfig {
    public static final String FLAVOR = "";
}
