/*
 * Keeps the app's cross-promotion placements in a process-wide singleton: initialize must run once
 * before getInstance, and each throws IllegalStateException when called out of that order.
 * loadPlacements answers from the in-memory list while the request settings are unchanged and the
 * last fetch is at most two hours old. Otherwise it joins the running download or starts a
 * Retrofit request whose PlacementDownloadCallback gathers every waiting callback. When that
 * download fails or has no body, the same callbacks go to DefaultsLoadTask, which reads bundled
 * defaults from the app assets once, and findPlacement narrows any result to one named placement.
 */
package com.dramerio.tmelib.internal.crosspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;
import com.dramerio.tmelib.internal.settings.SettingsRequestParameters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PromoManager {

    private static final String TAG = "PromoManager";

    /**
     * The instance holds only the application context taken in its constructor, which lives as
     * long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static PromoManager instance;

    public static void initialize(Context context) {
        if (instance != null) throw new IllegalStateException();
        instance = new PromoManager(context);
    }

    public static PromoManager getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    private final Context context;
    private boolean defaultsLoaded = false;
    /**
     * The download that new requests join; null when none is running or after a settings change
     * has dropped it.
     */
    private PlacementDownloadCallback downloadTask;
    private DefaultsLoadTask defaultsLoader;
    private List<Placement> defaultPlacements;
    private List<Placement> placements;
    /**
     * Wall-clock millis of the last accepted download; it stays 0 until one succeeds.
     */
    private long lastFetchTime;
    /**
     * Serialized extra request parameters seen by the last cache check, used to notice a settings
     * change.
     */
    private String lastSettings;
    private final Cache cache;

    private PromoManager(Context context) {
        this.context = context.getApplicationContext();
        // HTTP response cache of 5 * 1024 * 1024 = 5,242,880 bytes in the app cache directory,
        // shared by every client that loadPlacements builds.
        cache = new Cache(new File(this.context.getCacheDir(), "settings-manager-cache"), 5 * 1024 * 1024);
        // Starts reading the asset defaults at once with no callbacks, so a later fallback usually
        // finds them already loaded.
        loadDefaultPlacements(null);
    }

    /**
     * Delivers a list holding the first non-null placement whose name equals placementName, or an
     * empty list when nothing matches or the load produced null; placementName must not be null,
     * since equals is called on it.
     */
    public void findPlacement(final String placementName, final TmeResultCallback<List<Placement>> callback) {
        final List<Placement> results = new ArrayList<>();
        loadPlacements(new TmeResultCallback<List<Placement>>() {
            @Override
            public void onResult(List<Placement> result) {
                findMatch(result);
            }

            private void findMatch(List<Placement> result) {
                // With no caller callback the search is skipped, but loadPlacements has still run
                // and may have started a download.
                if (callback == null) return;

                Placement match = null;

                if (result != null) {
                    for (Placement placement : result) {

                        if (placement == null) {
                            continue;
                        }

                        if (!placementName.equals(placement.getPlacement())) {
                            continue;
                        }

                        match = placement;

                        break;
                    }
                }

                if (match != null) {
                    results.add(match);
                }

                callback.onResult(results);
            }
        });
    }

    /**
     * The callback runs after this returns: a cached result is posted to the main looper, while a
     * download or default load answers when it completes. A null callback is accepted and never
     * notified.
     */
    public void loadPlacements(final TmeResultCallback<List<Placement>> callback) {
        Log.d(TAG, ".getPlacements() Request to load placements...");

        // Notify immediately if the cached placements are still valid.
        if (isCacheValid()) {
            Log.d(TAG, ".getPlacements() Placements already loaded");
            // Reached only when isCacheValid found unchanged settings and a fetch no older than
            // two hours.
            postResult(placements, Collections.singletonList(callback));
            return;
        }

        // Download task in progress, don't start a new one.
        if (downloadTask != null) {
            Log.d(TAG, ".getPlacements() Placements download already in progress");
            downloadTask.addCallback(callback);
            return;
        }

        Log.d(TAG, ".getPlacements() Placements download started");

        // Timeouts of 2 s to connect and 7 s to read end a slow request in onFailure, which then
        // falls back to the defaults.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(7, TimeUnit.SECONDS)
                .cache(cache);

        // An explicit crossPromoBaseUrl wins; otherwise cdnDisabled chooses between the two fixed
        // hosts.
        String apiUrl;
        if (TmeLib.getConfig().crossPromoBaseUrl != null) {
            apiUrl = TmeLib.getConfig().crossPromoBaseUrl;
        } else if (TmeLib.getConfig().cdnDisabled) {
            apiUrl = "http://203.0.113.10";
        } else {
            apiUrl = "http://crosspromo.cdn.example/";
        }

        // Create and setup the service.
        Retrofit crosspromoApi = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .client(client.build())
                .build();

        // Create map with request parameters.
        Map<String, String> requestParams = SettingsRequestParameters.build(context, TmeLib.getConfig().additionalSettingsRequestParameters);

        // Setup the request.
        Call<List<Placement>> request = crosspromoApi.create(PromoApi.class)
                .fetchPlacements(requestParams);

        // Registered before enqueue, so another loadPlacements call during the request joins this
        // task instead of starting a second one.
        downloadTask = new PlacementDownloadCallback();
        downloadTask.addCallback(callback);

        request.enqueue(downloadTask);
    }

    /**
     * Callbacks are notified directly after a fresh load but through postResult when the defaults
     * are already loaded; a null list only triggers or reuses the load.
     */
    private void loadDefaultPlacements(List<TmeResultCallback<List<Placement>>> callbacks) {
        Log.d(TAG, "Request to load default placements...");

        // defaultsLoaded is set even when the asset failed to parse, so later calls get null
        // without a retry.
        if (defaultsLoaded) {
            Log.d(TAG, "Default placements already loaded");
            postResult(defaultPlacements, callbacks);
            return;
        }

        if (defaultsLoader != null) {
            Log.d(TAG, "Default placements loading already in progress");
            defaultsLoader.addCallbacks(callbacks);
            return;
        }

        Log.d(TAG, "Default placements loading started");
        defaultsLoader = new DefaultsLoadTask();
        defaultsLoader.addCallbacks(callbacks);
        defaultsLoader.execute(context.getAssets());
    }

    /**
     * On a settings change this records the new settings and drops downloadTask, so the next call
     * starts a fresh download and the older one counts as stale in its callback.
     */
    private boolean isCacheValid() {
        String currentSettings = SettingsRequestParameters.serialize(TmeLib.getConfig().additionalSettingsRequestParameters);
        if (!currentSettings.equals(lastSettings)) {
            lastSettings = currentSettings;
            downloadTask = null;
            return false;
        }
        lastSettings = currentSettings;

        // Example: a fetch 90 minutes ago gives a difference of 5,400,000 ms against a threshold
        // of 7,200,000, so the cache is valid, while at 121 minutes it is not; before any success
        // placements is null, so the check fails.
        long currentTime = System.currentTimeMillis();
        long threshold = TimeUnit.HOURS.toMillis(2);
        long difference = currentTime - lastFetchTime;
        return placements != null && difference <= threshold;
    }

    /**
     * Calls each non-null callback synchronously on the current thread, unlike postResult.
     */
    private void notifyCallbacks(List<TmeResultCallback<List<Placement>>> callbacks, List<Placement> settings) {
        if (callbacks == null) return;

        for (TmeResultCallback<List<Placement>> callback : callbacks) {
            if (callback == null) continue;
            callback.onResult(settings);
        }
    }

    /**
     * Posts one Runnable to the main looper that hands the same result to every non-null callback,
     * so callers are answered on the main thread.
     */
    private <T> void postResult(final T result, final List<TmeResultCallback<T>> callbacks) {
        if (callbacks == null) {
            return;
        }

        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        for (TmeResultCallback callback : callbacks) {
                            if (callback == null) continue;
                            callback.onResult(result);
                        }
                    }
                });
    }

    private Gson createGson() {
        return new GsonBuilder()
                .create();
    }

    /**
     * Gathers every callback that asked during one download and answers them all together, from
     * the body or, if there is none, from the defaults.
     */
    private class PlacementDownloadCallback implements Callback<List<Placement>> {

        private final List<TmeResultCallback<List<Placement>>> callbacks;

        PlacementDownloadCallback() {
            callbacks = new ArrayList<>();
        }

        void addCallback(TmeResultCallback<List<Placement>> callback) {
            if (callback == null) return;
            callbacks.add(callback);
        }

        @Override
        public void onResponse(Call<List<Placement>> call, Response<List<Placement>> response) {
            // A download that a settings change has replaced answers its callbacks but keeps
            // neither its placements nor the newer download's place.
            boolean current = downloadTask == this;
            if (current) downloadTask = null;

            // Retrofit gives a null body for unsuccessful responses, so those also fall back to
            // the defaults.
            List<Placement> placements = response.body();

            if (placements != null) {
                Log.d(TAG, "Placements downloaded successfully.");
                if (current) {
                    PromoManager.this.placements = placements;
                    lastFetchTime = System.currentTimeMillis();
                }
                notifyCallbacks(callbacks, placements);
                return;
            }

            Log.d(TAG, "Placements download succeeded but file is invalid. Requesting default placements. ");

            // Passes this task's callbacks on, so each waiting caller still gets one answer: the
            // default list or null.
            loadDefaultPlacements(callbacks);
        }

        @Override
        public void onFailure(Call<List<Placement>> call, Throwable t) {
            Log.e(TAG, "Placements download failed. Requesting default placements. " + Arrays.toString(t.getStackTrace()));
            // Only the current download frees its slot; a stale one leaves the newer download in
            // place.
            if (downloadTask == this) downloadTask = null;
            loadDefaultPlacements(callbacks);
        }
    }

    /**
     * Reads the bundled default placements off the main thread and hands them over on the main
     * thread through onPostExecute.
     */
    private class DefaultsLoadTask extends AsyncTask<AssetManager, Void, List<Placement>> {

        private final List<TmeResultCallback<List<Placement>>> callbacks = new ArrayList<>();

        @Override
        protected List<Placement> doInBackground(AssetManager... assetManagers) {
            // Only the first AssetManager is used; loadDefaultPlacements passes exactly one.
            AssetManager assets = assetManagers[0];

            InputStream is = null;
            try {
                is = assets.open("tme-cross-promos.json");
                // Arrays.asList wraps the parsed array in a fixed-size list, so callbacks cannot
                // add or remove entries.
                return Arrays.asList(createGson().fromJson(new InputStreamReader(is), Placement[].class));
            } catch (Exception e) {
                Log.e(TAG, ".doInBackground() error while JSON deserialization: " + e.getMessage());
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, ".doInBackground() error while closing input stream: " + e.getMessage());
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(List<Placement> placements) {
            onDefaultsLoaded(placements);
        }

        void addCallbacks(List<TmeResultCallback<List<Placement>>> callbacks) {
            if (callbacks == null) return;
            this.callbacks.addAll(callbacks);
        }

        /**
         * Clears defaultsLoader before notifying, so a request arriving afterwards sees
         * defaultsLoaded and is answered with the stored list.
         */
        protected void onDefaultsLoaded(List<Placement> result) {
            if (result != null) {
                Log.d(TAG, "Default settings loaded successfully.");
            } else {
                Log.d(TAG, "Default settings file not found.");
            }

            defaultsLoader = null;
            defaultPlacements = result;
            defaultsLoaded = true;
            notifyCallbacks(callbacks, result);
        }
    }
}
