/*
 * Loads a Facebook ads banner 50 dp high and places it in the container when display() is called.
 * load() creates a new AdView for the placement id and starts loading. An error sets state to
 * failed and notifies the events listener, while the loaded, click and impression callbacks do
 * nothing.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdFailure;
import com.dramerio.tmelib.internal.advertising.banners.AdBanner;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;

public class FacebookBanner extends AdBanner {

    private AdView adView;

    /**
     * sizeFromCode goes only to the base; the view height is fixed at BANNER_HEIGHT_50 in load().
     */
    public FacebookBanner(ViewGroup container, Activity context, String fbPlacementId, int sizeFromCode, BannerConfig config, TmeAdvertisingEventsListener listener, String placement) {
        super("facebook", container, context, fbPlacementId, sizeFromCode, config, listener, placement);
    }

    @Override
    public void load() {
        super.load();
        state = State.loading;
        adView = new AdView(context, adUnitId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);
        adView.loadAd();
    }

    @Override
    public void display() {
        // onAdLoaded is empty, so state only becomes loaded here. display() must follow load(),
        // since it attaches adView.
        state = State.loaded;
        dismissPrevious();
        // Clearing before adding leaves this banner as the container's only child.
        container.removeAllViews();
        container.addView(adView);
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // The listener receives only the config and an empty AdFailure; no event is tracked
            // and the SDK error is not passed on.
            state = State.failed;
            eventsListener.onFailed(config, new AdFailure());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
}
