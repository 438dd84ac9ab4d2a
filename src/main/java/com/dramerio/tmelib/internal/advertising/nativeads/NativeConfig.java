package com.dramerio.tmelib.internal.advertising.nativeads;

/**
 * The config a native ad is built with.
 */
public class NativeConfig {
}
