// Stand-in for Fabric, the crash-reporting SDK's entry point (not served by any registry here).
// It starts each kit it is given with the application context.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    /**
     * A part of the SDK that runs once started.
     */
    public interface Kit {
        void start(Context context);
    }

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start(context.getApplicationContext());
        }
    }
}
