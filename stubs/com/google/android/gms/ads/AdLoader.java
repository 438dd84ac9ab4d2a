// Stand-in for play-services-ads (AdMob), which no registry here serves: only the members that tmelib
// calls. Loads answer on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other id gets a plain ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Loads one native ad of a format that was asked for; with both asked for, an app-install ad and
 * a content ad by turns, starting with the app-install ad.
 */
public class AdLoader {
    private final Builder builder;
    private int loads;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final String unitId = builder.adUnitId;
        AdRequest.answer(unitId, builder.adListener, new Runnable() {
            @Override
            public void run() {
                if (builder.appInstallListener != null && (builder.contentListener == null || loads++ % 2 == 0)) {
                    builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(unitId));
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(unitId));
                } else if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
