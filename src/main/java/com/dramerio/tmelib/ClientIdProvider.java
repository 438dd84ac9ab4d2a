/*
 * Hands out one id per installation: getInstance keeps one provider bound to the application
 * context, and requestClientId reads the id from the tmelib_client preferences, storing a random
 * UUID on the first call.
 */
package com.dramerio.tmelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this installation's client id: a random id made once and kept in SharedPreferences.
 */
public class ClientIdProvider {

    @SuppressLint("StaticFieldLeak")
    private static ClientIdProvider instance;
    private final Context context;

    private ClientIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClientIdProvider getInstance(Context context) {
        // Rebuilt only when the caller's application context differs from the one held.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ClientIdProvider(context);
        }
        return instance;
    }

    /**
     * Synchronized, so two calls on one provider cannot store two different ids; the listener runs
     * on the caller's thread before this returns.
     */
    public synchronized void requestClientId(ClientIdListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("tmelib_client", Context.MODE_PRIVATE);
        String id = preferences.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("client_id", id).apply();
        }
        listener.onClientId(id);
    }

    public interface ClientIdListener {
        void onClientId(String id);
    }
}
