/*
 * Base of the native ads: it fixes the kind as native, passes on the layout id and container, and
 * each subclass renders with display.
 */
package com.dramerio.tmelib.internal.advertising.nativeads;

import android.content.Context;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdBase;

public abstract class AdNativeBase extends AdBase<NativeConfig> {

    protected AdNativeBase(String type, int layoutId, ViewGroup container, Context context, String unitId,
                           int size, NativeConfig config, TmeAdvertisingEventsListener listener, String placement) {
        // unitId becomes the adUnitId tracked with every event.
        super("native", type, placement, context, container, layoutId, unitId, config, listener);
    }

    /**
     * Renders the loaded ad into its container.
     */
    public abstract void display();
}
