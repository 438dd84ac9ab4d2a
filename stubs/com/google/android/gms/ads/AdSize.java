// Stand-in for play-services-ads (AdMob), which no registry here serves: only the members that tmelib
// calls. Loads answer on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other id gets a plain ad.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
