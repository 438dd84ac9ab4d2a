package com.dramerio.tmelib.internal.advertising;

import android.content.Context;
import android.view.ViewGroup;

import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.c.KinesisEventLogger;

import java.util.HashMap;
import java.util.Map;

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
     * Makes this the container's ad, kept in the container's tag tme_shown_ad so that it lives no
     * longer than the container: the ad it showed before is told it is dismissed and forgotten.
     * No view is removed here.
     */
    protected void dismissPrevious() {
        AdBase<?> previous = (AdBase<?>) container.getTag(R.id.tme_shown_ad);
        container.setTag(R.id.tme_shown_ad, this);
        if (previous != null && previous != this) {
            previous.trackEvent("dismissed");
        }
    }

    protected void onClicked() {
        trackEvent("click");
    }

    public void destroy() {
        if (container != null && container.getTag(R.id.tme_shown_ad) == this) {
            container.setTag(R.id.tme_shown_ad, null);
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
