package net.zenvevik.tmpuzzle

import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate
import b.a.a.a.c_2
import com.dramerio.tmelib.TmeLib
import net.zenvevik.tmpuzzle.settings.PuzzleSettings
import net.zenvevik.tmpuzzle.tracking.UberAnalytics

class App : MultiDexApplication() {

    init {
        // Set during construction, so the companion holds the instance before onCreate runs.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        MultiDex.install(this)
        c_2.a(this, com.crashlytics.android.a_2())

        TmeLib.initialize(this, TmeLib.ConfigBuilder()
                .setExportId(12297)
                .setThemeId(26279)
                .setStore("googleplay")
                .setPlatform("timmy")
                .setProjectIdentifier("puzzle")
                .setBuildVersion(5)
                .setCustomSettingsClass(PuzzleSettings::class.java)
                .build())

        // The 3 here is the same first argument that MainActivity passes to every analytics call.
        UberAnalytics.getInstance().init(this, 3)
    }

    companion object {

        private var instance: App? = null
    }
}
