/*
 * Builds query parameters from the package and its version name, the TmeLib config, and the device
 * locale and OS version, then lays extra pairs over them. serialize turns a map into a string that
 * does not depend on entry order. TmeLib.initialize must have run so that getConfig returns a
 * config.
 */
package com.dramerio.tmelib.internal.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dramerio.tmelib.TmeLib;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The query parameters of a request to the library's servers.
 */
public final class SettingsRequestParameters {

    private SettingsRequestParameters() {
    }

    public static Map<String, String> build(Context context, Map<String, String> additional) {
        TmeLib.Config config = TmeLib.getConfig();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("package", context.getPackageName());
        try {
            parameters.put("app_version", String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found still sends app_version, as an empty value.
            parameters.put("app_version", "");
        }
        parameters.put("export_id", String.valueOf(config.exportId));
        parameters.put("theme_id", String.valueOf(config.themeId));
        parameters.put("store", config.store);
        parameters.put("platform", config.platform);
        parameters.put("project", config.projectIdentifier);
        parameters.put("build_version", String.valueOf(config.buildVersion));
        parameters.put("locale", Locale.getDefault().toString());
        parameters.put("os_version", Build.VERSION.RELEASE);
        if (additional != null) {
            // Added last, so an extra key replaces the built value; for example, additional
            // locale=fr sends fr instead of the device locale.
            parameters.putAll(additional);
        }
        return parameters;
    }

    /**
     * One string for the entries, whatever their order; "" for null.
     */
    public static String serialize(Map<String, String> parameters) {
        // The TreeMap sorts by key, so {b=2, a=1} and {a=1, b=2} both give "{a=1, b=2}".
        return parameters == null ? "" : new TreeMap<>(parameters).toString();
    }
}
