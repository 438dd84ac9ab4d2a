/*
 * Application subclass that enables vector resource compatibility, installs multidex and starts
 * crash reporting when the process starts. It then configures TmeLib with this app's identifiers
 * and settings class before initializing analytics.
 */
package net.zenvevik.tmpuzzle

import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate
import com.crashlytics.android.Crashlytics
import com.dramerio.tmelib.TmeLib
import io.fabric.sdk.android.Fabric
import net.zenvevik.tmpuzzle.settings.PuzzleSettings
import net.zenvevik.tmpuzzle.tracking.UberAnalytics

class App : MultiDexApplication() {

    init {
        // Stores the instance at construction, before onCreate runs; the companion field is
        // private, so only this class can write it.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        MultiDex.install(this)
        Fabric.with(this, Crashlytics())

        // PuzzleSettings is registered as the custom settings class; MainActivity later casts the
        // settings it receives to this type.
        TmeLib.initialize(this, TmeLib.ConfigBuilder()
                .setExportId(12297)
                .setThemeId(26279)
                .setStore("googleplay")
                .setPlatform("timmy")
                .setProjectIdentifier("puzzle")
                .setBuildVersion(5)
                .setCustomSettingsClass(PuzzleSettings::class.java)
                .build())

        UberAnalytics.getInstance().init(this, 3)
    }

    companion object {

        private var instance: App? = null
    }
}
