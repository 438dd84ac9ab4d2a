// Stand-in for play-services-ads (AdMob), which no registry here serves: only the members that tmelib
// calls. Loads answer on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other id gets a plain ad.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(String adUnitId) {
        super(adUnitId);
    }

    public CharSequence getAdvertiser() {
        return "Advertiser of " + adUnitId;
    }

    public Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
