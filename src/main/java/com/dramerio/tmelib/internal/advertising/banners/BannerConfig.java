package com.dramerio.tmelib.internal.advertising.banners;

/**
 * The config a banner is built with.
 */
public class BannerConfig {
}
