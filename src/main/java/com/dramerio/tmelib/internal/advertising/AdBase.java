package com.dramerio.tmelib.internal.advertising;

import android.content.Context;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.c.KinesisEventLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The shared parent of banners, native ads and interstitials: their state, what they were built
 * with, and the events they track.
 *
 * @param <C> the kind's config type
 */
public abstract class AdBase<C> {

    public enum State {
        loading, loaded, failed, invalid
    }

    static final String STREAM_NAME = "tme-ads";

    /**
     * The ad that each container shows now.
     */
    private static final Map<ViewGroup, AdBase<?>> shownAds = new WeakHashMap<>();

    private final String kind;
    private final String type;
    private final String placement;
    protected State state;
    protected String adUnitId;
    protected final Context context;
    protected final ViewGroup container;
    protected final int layoutId;
    protected final C config;
    protected final TmeAdvertisingEventsListener eventsListener;
    protected int attemptCount;

    protected AdBase(String kind, String type, String placement, Context context, ViewGroup container,
                     int layoutId, String adUnitId, C config, TmeAdvertisingEventsListener eventsListener) {
        this.kind = kind;
        this.type = type;
        this.placement = placement;
        this.context = context;
        this.container = container;
        this.layoutId = layoutId;
        this.adUnitId = adUnitId;
        this.config = config;
        this.eventsListener = eventsListener;
    }

    public void load() {
        trackEvent("load");
    }

    /**
     * Makes this the container's ad: the ad it showed before is told it is dismissed and forgotten.
     * No view is removed here.
     */
    protected void dismissPrevious() {
        AdBase<?> previous = shownAds.put(container, this);
        if (previous != null && previous != this) {
            previous.trackEvent("dismissed");
        }
    }

    protected void onClicked() {
        trackEvent("click");
    }

    public void destroy() {
        if (container != null && shownAds.get(container) == this) {
            shownAds.remove(container);
        }
    }

    protected void trackEvent(String name) {
        trackEvent(name, null);
    }

    protected void trackEvent(String name, Map<String, String> properties) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("kind", kind);
        attributes.put("type", type);
        attributes.put("placement", placement);
        attributes.put("adUnitId", adUnitId);
        if (properties != null) {
            attributes.putAll(properties);
        }
        KinesisEventLogger.recordEvent(STREAM_NAME, name, attributes);
    }
}
