/*
 * Receives one result of type T, such as the custom settings.
 */
package com.dramerio.tmelib;

public interface TmeResultCallback<T> {
    void onResult(T result);
}
