/*
 * Loads a Facebook native ad, either a full NativeAd or a smaller NativeBannerAd chosen by
 * bannerMode, and renders it with the layout id held by the base. load() creates a new ad object
 * each time and attaches the shared listener. That listener sets state, reports success and
 * failure to the events listener and tracks impressions and failures. display() inflates the
 * layout and fills whichever text and AdChoices views it contains. It then registers the root view
 * and its clickable parts with the ad, so clicks come back through onAdClicked.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdFailure;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.nativeads.AdNativeBase;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookNativeAd extends AdNativeBase {

    private NativeAdBase nativeAdBase;
    /**
     * Set only in the constructor. It picks both the ad class created in load() and the
     * registration call in renderAd(), which casts nativeAdBase to match.
     */
    private boolean bannerMode;


    public FacebookNativeAd(int layoutId,
                            boolean bannerMode,
                            ViewGroup container,
                            Context context,
                            String unitId,
                            int size,
                            NativeConfig config,
                            TmeAdvertisingEventsListener eventsListener,
                            String placement) {
        super("facebook", layoutId, container, context, unitId, size, config, eventsListener, placement);
        this.bannerMode = bannerMode;
    }

    @Override
    public void load() {
        super.load();
        state = State.loading;
        if (bannerMode) {
            // Each load replaces nativeAdBase, so display() always renders the most recently
            // requested ad.
            nativeAdBase = new NativeBannerAd(context, adUnitId);
        } else {
            nativeAdBase = new NativeAd(context, adUnitId);
        }
        nativeAdBase.setAdListener(nativeAdListener);
        nativeAdBase.loadAd();
    }

    private NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The listener is told of the failure before it is tracked; the tracked event carries
            // the SDK's own error code and message.
            state = State.failed;
            eventsListener.onFailed(config, new AdFailure());
            HashMap<String, String> eventProps = new HashMap<>();
            eventProps.put("errorCode", "" + adError.getErrorCode());
            eventProps.put("error", adError.getErrorMessage());
            trackEvent("failed", eventProps);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            state = State.loaded;
            eventsListener.onLoaded(FacebookNativeAd.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            // The click is recorded with the shared manager before the base class handler runs.
            AdvertisingManager.getInstance().recordClick();
            FacebookNativeAd.this.onClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            trackEvent("impression");
        }
    };

    @Override
    public void display() {
        // Needs a completed load, because renderAd() reads the ad's text and assets; state is
        // marked loaded here as well as in onAdLoaded.
        state = State.loaded;
        dismissPrevious();
        renderAd();
    }

    private void renderAd() {
        // Drops any earlier registration of this ad before binding it to the newly inflated views.
        nativeAdBase.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the Ad view.
        View adView = inflater.inflate(layoutId, container, false);
        // Inflating with the container as parent but not attached gives the view the container's
        // layout params; it is added explicitly here.
        container.addView(adView);

        // The layout must contain the root id. Each other view is looked up inside the root, and
        // any that is absent is skipped.
        ViewGroup rootContainer = adView.findViewById(R.id.tme_fb_native_root);
        AdIconView nativeAdIcon = rootContainer.findViewById(R.id.tme_fb_native_icon);
        MediaView media = rootContainer.findViewById(R.id.tme_fb_native_media);

        TextView nativeAdName = rootContainer.findViewById(R.id.tme_fb_native_adv_name);
        if (nativeAdName != null) nativeAdName.setText(nativeAdBase.getAdvertiserName());

        TextView nativeHeadline = rootContainer.findViewById(R.id.tme_fb_native_headline);
        if (nativeHeadline != null) nativeHeadline.setText(nativeAdBase.getAdHeadline());

        TextView nativeBody = rootContainer.findViewById(R.id.tme_fb_native_content);
        if (nativeBody != null) nativeBody.setText(nativeAdBase.getAdBodyText());

        Button nativeCta = rootContainer.findViewById(R.id.tme_fb_native_call_to_action);
        if (nativeCta != null) nativeCta.setText(nativeAdBase.getAdCallToAction());

        // An AdChoices view is added only when the layout provides a container for it.
        ViewGroup optionsContainer = rootContainer.findViewById(R.id.tme_fb_native_ad_choices_container);
        if (optionsContainer != null)
            optionsContainer.addView(new AdChoicesView(context, nativeAdBase, true));

        TextView tme_fb_native_word_sponsored = rootContainer.findViewById(R.id.tme_fb_native_word_sponsored);
        if (tme_fb_native_word_sponsored != null)
            tme_fb_native_word_sponsored.setText(nativeAdBase.getSponsoredTranslation());

        TextView tme_fb_native_word_ad = rootContainer.findViewById(R.id.tme_fb_native_word_ad);
        if (tme_fb_native_word_ad != null)
            tme_fb_native_word_ad.setText(nativeAdBase.getAdTranslation());

        TextView tme_fb_native_word_promoted = rootContainer.findViewById(R.id.tme_fb_native_word_promoted);
        if (tme_fb_native_word_promoted != null)
            tme_fb_native_word_promoted.setText(nativeAdBase.getPromotedTranslation());

        // The cast below always matches the class that load() created, because bannerMode does not
        // change after construction.
        if (bannerMode) {
            // Register the CTA button and the advertiser name to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeCta);
            if (nativeAdName != null) clickableViews.add(nativeAdName);
            ((NativeBannerAd) nativeAdBase).registerViewForInteraction(rootContainer, nativeAdIcon, clickableViews);
        } else {
            // Register the CTA button, the media and the advertiser name to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeCta);
            clickableViews.add(media);
            if (nativeAdName != null) clickableViews.add(nativeAdName);
            ((NativeAd) nativeAdBase).registerViewForInteraction(
                    rootContainer,
                    media,
                    nativeAdIcon,
                    clickableViews);
        }
    }
}
