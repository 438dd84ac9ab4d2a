package com.dramerio.tmelib.internal.advertising.interstitials;

/**
 * The config an interstitial is built with.
 */
public class AdConfig {
}
