// Stand-in for play-services-ads (AdMob), which no registry here serves: only the members that tmelib
// calls. Loads answer on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other id gets a plain ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * A native ad with texts naming the ad unit it was asked for, and no image.
 */
public abstract class NativeAd {
    protected final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public CharSequence getHeadline() {
        return "Headline of " + adUnitId;
    }

    public CharSequence getBody() {
        return "Body of " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
