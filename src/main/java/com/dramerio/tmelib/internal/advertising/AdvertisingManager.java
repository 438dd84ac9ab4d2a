/*
 * Keeps one lazily made manager for the process, which builds plain AdMob requests and counts ad
 * clicks under its own lock.
 */
package com.dramerio.tmelib.internal.advertising;

import com.google.android.gms.ads.AdRequest;

public class AdvertisingManager {

    private static AdvertisingManager instance;
    private int clickCount;

    public static synchronized AdvertisingManager getInstance() {
        if (instance == null) {
            instance = new AdvertisingManager();
        }
        return instance;
    }

    /**
     * A new request with no extras on each call.
     */
    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Counts the ad clicks of this run.
     */
    public synchronized void recordClick() {
        clickCount++;
    }
}
