// Stand-in for play-services-ads (AdMob), which no registry here serves: only the members that tmelib
// calls. Loads answer on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST,
// any other id gets a plain ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Answers on the main looper: onLoaded for a non-empty ad unit id, else the listener's
     * onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST).
     */
    static void answer(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
