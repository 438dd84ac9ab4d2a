/*
 * Base of the banner ads: it fixes the kind as banner and the layout id as 0, and each subclass
 * supplies display.
 */
package com.dramerio.tmelib.internal.advertising.banners;

import android.app.Activity;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdBase;

public abstract class AdBanner extends AdBase<BannerConfig> {

    protected AdBanner(String type, ViewGroup container, Activity activity, String id, int size,
                       BannerConfig config, TmeAdvertisingEventsListener listener, String placement) {
        // The id becomes the ad unit id tracked with every event.
        super("banner", type, placement, activity, container, 0, id, config, listener);
    }

    /**
     * Shows the loaded banner in its container.
     */
    public abstract void display();
}
