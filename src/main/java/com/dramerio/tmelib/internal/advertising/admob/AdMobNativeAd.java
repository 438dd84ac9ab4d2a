/*
 * Loads an AdMob native ad in either the app-install or the content format and renders it into the
 * container, using a separate layout for each format. The constructor builds one AdLoader that
 * asks only for the formats whose layout id is positive. A single inner listener serves both
 * format callbacks and the general ad events. Each load() reuses that loader; the listener stores
 * whichever ad arrived, clears the other field and reports loaded. display() then inflates the
 * matching layout into a format-specific ad view, binds the ad's assets to views found by fixed
 * resource ids and hands the ad to that view.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdFailure;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.nativeads.AdNativeBase;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeConfig;

import java.util.HashMap;

public class AdMobNativeAd extends AdNativeBase {

    /**
     * Layout resources for each format; a value of zero or less leaves that format out of the
     * loader built in the constructor.
     */
    private final int appInstallLayoutId;
    private final int contentLayoutId;

    /**
     * After a load callback at most one of these two is non-null, because each callback sets the
     * other to null.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    /**
     * Built once and reused by every load, so the requested formats cannot change after
     * construction.
     */
    private final AdLoader adLoader;

    public AdMobNativeAd(Context context,
                         int appInstallLayoutId,
                         int contentLayoutId,
                         ViewGroup container,
                         String unitId,
                         int size,
                         NativeConfig config,
                         TmeAdvertisingEventsListener eventsListener,
                         String placement) {
        // The base gets a layout id of 0; rendering uses the two per-format ids held in this class
        // instead.
        super("admob", 0, container, context, unitId, size, config, eventsListener, placement);
        this.appInstallLayoutId = appInstallLayoutId;
        this.contentLayoutId = contentLayoutId;
        AdLoaderListener adLoaderListener = new AdLoaderListener();
        AdLoader.Builder builder = new AdLoader.Builder(this.context, unitId);
        // Example: appInstallLayoutId 0 and contentLayoutId 7 registers only the content format,
        // so only onContentAdLoaded can deliver an ad.
        if (appInstallLayoutId > 0) {
            builder.forAppInstallAd(adLoaderListener);
        }
        if (contentLayoutId > 0) {
            builder.forContentAd(adLoaderListener);
        }
        // The same listener object also receives failure, click, impression and leave-app events
        // for this loader.
        adLoader = builder.withAdListener(adLoaderListener).build();
    }

    @Override
    public void load() {
        super.load();
        state = State.loading;
        adLoader.loadAd(AdvertisingManager.getInstance().createAdRequest());
    }

    @Override
    public void display() {
        // Each load keeps only the ad it brought, so the latest ad is the one shown.
        dismissPrevious();
        // With neither ad set, for example after a failed load, display() only dismisses the
        // previous ad and renders nothing.
        if (appInstallAd != null) {
            renderAppInstallAd();
        } else if (contentAd != null) {
            renderContentAd();
        }
    }


    /**
     * Writes straight to the outer ad fields and state, so each callback acts on this object's
     * current load.
     */
    private class AdLoaderListener extends AdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdMobNativeAd.this.onClicked();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            trackEvent("impression");
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            appInstallAd = ad;
            contentAd = null;
            notifyLoaded();
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
            contentAd = ad;
            appInstallAd = null;
            notifyLoaded();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            trackEvent("left-app");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Failure is tracked before state changes and the listener is told, and the error text
            // comes from errorText rather than a fixed string.
            Log.d("AdMobAdvancedNative", "Load error: " + errorText(errorCode));
            HashMap<String, String> eventProps = new HashMap<>();
            eventProps.put("errorCode", "" + errorCode);
            eventProps.put("error", errorText(errorCode));
            trackEvent("failed", eventProps);
            state = State.failed;
            eventsListener.onFailed(config, new AdFailure());
        }

        /**
         * Shared by both format callbacks; state is set to loaded before the listener runs, so a
         * listener that reads it sees loaded.
         */
        private void notifyLoaded() {
            state = State.loaded;
            eventsListener.onLoaded(AdMobNativeAd.this);
        }

        /**
         * Maps the four AdRequest error constants to their names, for example ERROR_CODE_NO_FILL
         * to "ERROR_CODE_NO_FILL"; any other code gives "Unknown".
         */
        private String errorText(int errorCode) {
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    return "ERROR_CODE_INTERNAL_ERROR";
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    return "ERROR_CODE_INVALID_REQUEST";
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    return "ERROR_CODE_NETWORK_ERROR";
                case AdRequest.ERROR_CODE_NO_FILL:
                    return "ERROR_CODE_NO_FILL";
                default:
                    return "Unknown";
            }
        }
    }

    private void renderContentAd() {
        // Requires contentAd to be non-null, which display() checks before calling. The ad view is
        // added to the container, filling it in both directions, before the layout is inflated
        // into it.
        NativeContentAdView adViewContent = new NativeContentAdView(context);
        container.addView(adViewContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(contentLayoutId, adViewContent);

        ImageView contentImage = adViewContent.findViewById(R.id.contentad_image);
        MediaView contentMedia = adViewContent.findViewById(R.id.contentad_media);
        // A media view in the layout takes precedence. Only without one is the image view used,
        // showing the ad's first image or GONE when it has none, so the layout must hold one of
        // the two ids.
        if (contentMedia != null) {
            adViewContent.setMediaView(contentMedia);
        } else {
            adViewContent.setImageView(contentImage);
            if (contentAd.getImages().size() > 0) {
                contentImage.setImageDrawable(contentAd.getImages().get(0).getDrawable());
            } else {
                contentImage.setVisibility(View.GONE);
            }
        }

        // mappings
        adViewContent.setHeadlineView(adViewContent.findViewById(R.id.contentad_headline));
        adViewContent.setAdvertiserView(adViewContent.findViewById(R.id.contentad_advertiser));
        adViewContent.setBodyView(adViewContent.findViewById(R.id.contentad_body));
        adViewContent.setCallToActionView(adViewContent.findViewById(R.id.contentad_call_to_action));
        adViewContent.setLogoView(adViewContent.findViewById(R.id.contentad_logo));

        // values
        ((TextView) adViewContent.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adViewContent.getAdvertiserView()).setText(contentAd.getAdvertiser());
        ((Button) adViewContent.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adViewContent.getBodyView()).setText(contentAd.getBody());
        // A missing logo is made INVISIBLE rather than GONE, so the layout keeps its space.
        if (contentAd.getLogo() == null) {
            adViewContent.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adViewContent.getLogoView()).setImageDrawable(contentAd.getLogo().getDrawable());
            adViewContent.getLogoView().setVisibility(View.VISIBLE);
        }
        // The ad is attached only after every asset view has been mapped and filled.
        adViewContent.setNativeAd(contentAd);
    }

    private void renderAppInstallAd() {
        // Follows the same order as the content renderer: add the ad view to the container, then
        // inflate the app-install layout into it.
        NativeAppInstallAdView adViewAppInstall = new NativeAppInstallAdView(context);
        container.addView(adViewAppInstall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(appInstallLayoutId, adViewAppInstall);

        MediaView appInstallMedia = adViewAppInstall.findViewById(R.id.appinstall_media);
        ImageView appInstallImage = adViewAppInstall.findViewById(R.id.appinstall_image);
        // As for content ads, a media view wins and the image view is the fallback, showing the
        // first image or hidden when the ad has none.
        if (appInstallMedia != null) {
            adViewAppInstall.setMediaView(appInstallMedia);
        } else {
            adViewAppInstall.setImageView(appInstallImage);
            if (appInstallAd.getImages().size() > 0) {
                appInstallImage.setImageDrawable(appInstallAd.getImages().get(0).getDrawable());
            } else {
                appInstallImage.setVisibility(View.GONE);
            }
        }

        // mappings
        adViewAppInstall.setHeadlineView(adViewAppInstall.findViewById(R.id.appinstall_headline));
        adViewAppInstall.setImageView(adViewAppInstall.findViewById(R.id.appinstall_image));
        adViewAppInstall.setBodyView(adViewAppInstall.findViewById(R.id.appinstall_body));
        adViewAppInstall.setCallToActionView(adViewAppInstall.findViewById(R.id.appinstall_call_to_action));
        adViewAppInstall.setIconView(adViewAppInstall.findViewById(R.id.appinstall_app_icon));
        adViewAppInstall.setPriceView(adViewAppInstall.findViewById(R.id.appinstall_price));
        adViewAppInstall.setStarRatingView(adViewAppInstall.findViewById(R.id.appinstall_stars));
        adViewAppInstall.setStoreView(adViewAppInstall.findViewById(R.id.appinstall_store));

        // values
        ((TextView) adViewAppInstall.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adViewAppInstall.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adViewAppInstall.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((TextView) adViewAppInstall.getPriceView()).setText(appInstallAd.getPrice());
        ((TextView) adViewAppInstall.getStoreView()).setText(appInstallAd.getStore());

        // Icon, price and star rating each fall back to INVISIBLE when the ad lacks that asset, so
        // the layout keeps its shape.
        if (appInstallAd.getIcon() == null) {
            adViewAppInstall.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adViewAppInstall.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
            adViewAppInstall.getIconView().setVisibility(View.VISIBLE);
        }

        if (appInstallAd.getPrice() == null) {
            adViewAppInstall.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adViewAppInstall.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adViewAppInstall.getPriceView()).setText(appInstallAd.getPrice());
        }

        // The rating arrives as a Double and is passed to the RatingBar as a float, so 4.5 becomes
        // 4.5f.
        if (appInstallAd.getStarRating() == null) {
            adViewAppInstall.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adViewAppInstall.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            adViewAppInstall.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adViewAppInstall.setNativeAd(appInstallAd);
    }


}
