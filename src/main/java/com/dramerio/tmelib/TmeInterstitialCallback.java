package com.dramerio.tmelib;

/**
 * Handed to an interstitial when it is shown.
 */
public interface TmeInterstitialCallback {
}
