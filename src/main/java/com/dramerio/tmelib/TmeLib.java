/*
 * Holds the app's Config and application context in static fields that other parts read through
 * getConfig and getContext, among them the settings request parameters and the notification
 * manager. ConfigBuilder fills a Config, and initialize stores it. The first initialize call
 * starts cross-promo, the Kinesis event logger and the job manager, and every call makes sure a
 * next-notification job is pending.
 */
package com.dramerio.tmelib;

import android.annotation.SuppressLint;
import android.content.Context;

import com.amazonaws.regions.Regions;
import com.dramerio.tmelib.internal.c.KinesisEventLogger;
import com.dramerio.tmelib.internal.crosspromo.PromoManager;
import com.dramerio.tmelib.internal.hyperpush.HyperpushManager;
import com.dramerio.tmelib.internal.hyperpush.b.HyperpushJobCreator;
import com.evernote.android.job.JobManager;

import java.util.Map;

/**
 * The library's entry point: the application calls initialize once, from Application.onCreate.
 */
public final class TmeLib {

    /**
     * Passed with REGION to KinesisEventLogger.initialize.
     */
    static final String IDENTITY_POOL_ID = "us-east-1:7b2f9c4e-31d5-4a8e-9f60-2c8d1e5a4b37";
    static final Regions REGION = Regions.US_EAST_1;

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static Config config;

    private TmeLib() {
    }

    /**
     * Keeps the config and the application context and starts the library's parts. They start once
     * per process; a later call only takes the new config and context.
     */
    public static synchronized void initialize(Context context, Config config) {
        // Read before config is replaced, so a non-null config from an earlier call marks the
        // parts as started.
        boolean started = TmeLib.config != null;
        // Set before the parts start, since HyperpushManager.getInstance takes its context from
        // getContext.
        TmeLib.context = context.getApplicationContext();
        TmeLib.config = config;
        if (!started) {
            PromoManager.initialize(TmeLib.context);
            KinesisEventLogger.initialize(TmeLib.context, IDENTITY_POOL_ID, REGION);
            // JobManager.create must run before JobManager.instance on the next line, and the
            // first call makes sure it does.
            JobManager.create(TmeLib.context).addJobCreator(new HyperpushJobCreator());
        }
        // Runs on every call, so if no job with the notification tag is pending, the daily chain
        // starts again.
        if (JobManager.instance().getAllJobRequestsForTag(HyperpushManager.JOB_TAG).isEmpty()) {
            HyperpushManager.getInstance().scheduleNextNotification();
        }
    }

    public static Config getConfig() {
        return config;
    }

    public static Context getContext() {
        return context;
    }

    public static class Config {
        public int exportId;
        public int themeId;
        public String store;
        public String platform;
        public String projectIdentifier;
        public int buildVersion;
        public boolean cdnDisabled;
        public Map<String, String> additionalSettingsRequestParameters;
        public Class<? extends TmeCustomSettings> customSettingsClass;
        /**
         * When set, the cross-promo server's base URL, in place of the fixed addresses.
         */
        public String crossPromoBaseUrl;
    }

    /**
     * build returns the builder's own Config rather than a copy, so a setter called after build
     * changes the config already built.
     */
    public static class ConfigBuilder {
        private final Config config = new Config();

        public ConfigBuilder() {
            // Taken from a system property, so it stays null when the property is unset; no setter
            // here changes it.
            config.crossPromoBaseUrl = System.getProperty("tmelib.crossPromoBaseUrl");
        }

        public ConfigBuilder setExportId(int exportId) {
            config.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            config.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            config.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            config.projectIdentifier = projectIdentifier;
            return this;
        }

        public ConfigBuilder setBuildVersion(int buildVersion) {
            config.buildVersion = buildVersion;
            return this;
        }

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            config.customSettingsClass = customSettingsClass;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
