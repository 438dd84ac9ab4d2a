package com.dramerio.tmelib.internal.advertising.facebook;

import com.dramerio.tmelib.TmeLib;
import com.facebook.ads.AudienceNetworkAds;

/**
 * Initializes the Audience Network SDK once, with the application context that TmeLib keeps.
 */
public final class FacebookInitializer {

    private static boolean initialized;

    private FacebookInitializer() {
    }

    public static synchronized void initialize() {
        if (!initialized) {
            AudienceNetworkAds.initialize(TmeLib.getContext());
            initialized = true;
        }
    }
}
