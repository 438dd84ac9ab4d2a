/*
 * Base of the interstitial ads: built with no container, layout or ad unit id, it keeps the
 * callback handed to show and tracks a show event on each call.
 */
package com.dramerio.tmelib.internal.advertising.interstitials;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdBase;

import java.util.Collections;

public abstract class AdInterstitialBase extends AdBase<AdConfig> {

    protected TmeInterstitialCallback callback;

    protected AdInterstitialBase(String type, String placement, AdConfig config, TmeAppCompatActivity context,
                                 TmeAdvertisingEventsListener listener) {
        // adUnitId starts null, so events carry a null adUnitId until a subclass sets the
        // protected field.
        super("interstitial", type, placement, context, null, 0, null, config, listener);
    }

    /**
     * Shows the loaded interstitial for the given placement.
     */
    public void show(String placement, TmeInterstitialCallback callback) {
        this.callback = callback;
        // The placement it is shown at is sent as showPlacement, beside the placement the ad was
        // built for.
        trackEvent("show", Collections.singletonMap("showPlacement", placement));
    }

    /**
     * Told the SDK's error code when a load fails.
     */
    public abstract void onError(int error);
}
