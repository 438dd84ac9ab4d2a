/*
 * Wraps a Facebook ads interstitial, made through two factories that differ only in the type
 * string given to the base, "facebook" or "facebook-cpm". The constructor calls
 * FacebookInitializer.initialize() before building the InterstitialAd once and attaching the
 * listener. load() starts a request only while attemptCount is below 1. SDK errors reach onError,
 * which either gives the attempt back and retries or blocks further loads. show() presents the ad
 * after the base's show, and destroy() releases it.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.interstitials.AdConfig;
import com.dramerio.tmelib.internal.advertising.interstitials.AdInterstitialBase;

public class FacebookInterstitial extends AdInterstitialBase {

    private InterstitialAd interstitialAd;

    public static FacebookInterstitial create(String placement, AdConfig config, TmeAppCompatActivity context, String adUnitId, TmeAdvertisingEventsListener listener) {
        return new FacebookInterstitial("facebook", placement, config, context, adUnitId, listener);
    }

    public static FacebookInterstitial createCpm(String placement, AdConfig config, TmeAppCompatActivity context, String adUnitId, TmeAdvertisingEventsListener listener) {
        return new FacebookInterstitial("facebook-cpm", placement, config, context, adUnitId, listener);
    }

    private FacebookInterstitial(String type, String placement, AdConfig config, TmeAppCompatActivity context, String adUnitId, TmeAdvertisingEventsListener listener) {
        super(type, placement, config, context, listener);
        FacebookInitializer.initialize();
        this.adUnitId = adUnitId;
        interstitialAd = new InterstitialAd(context, adUnitId);
        interstitialAd.setAdListener(interstitialListener);
    }

    @Override
    public void load() {
        // Only while attemptCount is below 1 does a load start; it then becomes 1, so repeated
        // calls do nothing until onError returns the attempt.
        if (attemptCount < 1) {
            attemptCount++;
            super.load();
            state = State.loading;
            try {
                interstitialAd.loadAd();
            } catch (Exception ex) {
                state = State.invalid;
                trackEvent("invalid");
            }
        }
    }

    @Override
    public void onError(int error) {
        // an internal error is retried, any other error stops further loads
        switch (error) {
            // The failed attempt is given back, so the retry passes load()'s attemptCount guard.
            case AdError.INTERNAL_ERROR_CODE:
                // Example: attemptCount goes from 1 to 0, then load() raises it back to 1 and
                // calls loadAd again.
                attemptCount--;
                load();
                break;
            default:
                attemptCount = 1000;
        }
    }

    private InterstitialAdListener interstitialListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Only errors are forwarded; the loaded, displayed, dismissed, click and impression
            // callbacks leave state unchanged in this class.
            FacebookInterstitial.this.onError(adError.getErrorCode());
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

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        super.show(placement, callback);
        interstitialAd.show();
    }

    @Override
    public void destroy() {
        // Afterwards the ad and listener fields are null, so this object must not be loaded or
        // shown again.
        super.destroy();
        interstitialAd.destroy();
        interstitialAd.setAdListener(null);
        interstitialListener = null;
        interstitialAd = null;
    }
}
