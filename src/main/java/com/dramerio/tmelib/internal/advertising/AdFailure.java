package com.dramerio.tmelib.internal.advertising;

/**
 * Handed to TmeAdvertisingEventsListener.onFailed when an ad fails to load.
 */
public class AdFailure {
}
