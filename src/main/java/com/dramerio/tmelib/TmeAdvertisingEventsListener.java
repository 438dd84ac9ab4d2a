package com.dramerio.tmelib;

import com.dramerio.tmelib.internal.advertising.AdBase;
import com.dramerio.tmelib.internal.advertising.AdFailure;

/**
 * Told when an ad has loaded or failed; config is the one the ad was built with.
 */
public interface TmeAdvertisingEventsListener {
    void onLoaded(AdBase<?> ad);

    void onFailed(Object config, AdFailure failure);
}
