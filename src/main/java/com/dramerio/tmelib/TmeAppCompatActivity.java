package com.dramerio.tmelib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class TmeAppCompatActivity extends AppCompatActivity {

    /**
     * Reads assets/tme-settings.json into the custom settings class registered with TmeLib and
     * hands it to the callback on the main thread; without the file, a new instance of that class.
     */
    public void getCustomSettings(final TmeResultCallback<Object> callback) {
        Class<? extends TmeCustomSettings> settingsClass = TmeLib.getConfig().customSettingsClass;
        Object settings;
        try (Reader reader = new InputStreamReader(getAssets().open("tme-settings.json"), StandardCharsets.UTF_8)) {
            settings = new Gson().fromJson(reader, settingsClass);
        } catch (Exception e) {
            Log.w("TmeLib", "No custom settings file: " + e.getMessage());
            try {
                settings = settingsClass.newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        final Object result = settings;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
