/*
 * Loads one AdMob banner into the container given at construction and reports the outcome to the
 * events listener. load() builds a new AdView with the unit id and starts a request built by the
 * shared AdvertisingManager. The anonymous listener then sets state to loaded or failed. On
 * success it swaps the view into the container itself, so display() only has to dismiss the
 * previous banner. Clicks are recorded with the manager before the base class handles them.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdFailure;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.banners.AdBanner;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;

import java.util.HashMap;

public class AdMobBanner extends AdBanner {

    private AdView adView;

    public AdMobBanner(ViewGroup container, Activity context, String id, int size, BannerConfig config, TmeAdvertisingEventsListener listener, String placement) {
        super("admob", container, context, id, size, config, listener, placement);
    }

    @Override
    public void load() {
        super.load();
        state = State.loading;
        // A new AdView is made on every load and its size is fixed at AdSize.BANNER here, whatever
        // size was passed to the constructor.
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(adListener);
        adView.loadAd(AdvertisingManager.getInstance().createAdRequest());
    }

    @Override
    public void display() {
        dismissPrevious();
    }

    private AdListener adListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            state = State.failed;
            // The AdFailure carries no error code; the code only reaches the tracked "failed"
            // event as a string, so error 3 is sent as "3".
            eventsListener.onFailed(config, new AdFailure());
            HashMap<String, String> eventProps = new HashMap<>();
            eventProps.put("errorCode", "" + errorCode);
            eventProps.put("error", "admob error");
            trackEvent("failed", eventProps);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdvertisingManager.getInstance().recordClick();
            AdMobBanner.this.onClicked();
        }

        @Override
        public void onAdLoaded() {
            state = State.loaded;
            // Clearing first leaves this banner as the container's only child, even when a reload
            // replaces a banner already on screen.
            container.removeAllViews();
            container.addView(adView);
            eventsListener.onLoaded(AdMobBanner.this);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            trackEvent("impression");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            trackEvent("left-app");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

}
