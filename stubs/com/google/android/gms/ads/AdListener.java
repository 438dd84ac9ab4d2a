// Stand-in for play-services-ads (AdMob), which no registry here serves: only the members that tmelib
// calls. Loads answer on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other id gets a plain ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
