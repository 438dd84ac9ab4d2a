/*
 * Lazily creates one process-wide holder for an Android context and a list of objects. getInstance
 * builds it on the first call, and setContext returns the holder so that calls can be chained
 * after getInstance.
 */
package com.dramerio.tmelib.internal.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that holds a context and a list of items
 */
public class ConfigHolder {

    private static ConfigHolder instance;
    private Context context;

    private List<Object> items = new ArrayList<Object>();
    private List<Object> history = new ArrayList<Object>();

    public ConfigHolder setContext(Context context) {
        this.context = context;
        return this;
    }

    private ConfigHolder() {
    }
    public void setItems(List<Object> items) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to that
        // list show up here.
        this.items = items;
    }
    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public synchronized static ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }

        return instance;
    }
}
