/*
 * Robolectric tests of the library's state once the app has started: the config it holds, the
 * custom settings the main activity reads, the stored client id and the settings request
 * parameters. The tests read shared singletons such as TmeLib's config and ClientIdProvider
 * instead of building their own.
 */
package com.dramerio.tmelib

import com.dramerio.tmelib.internal.settings.SettingsRequestParameters
import net.zenvevik.tmpuzzle.idleUntil
import net.zenvevik.tmpuzzle.settings.PuzzleSettings
import net.zenvevik.tmpuzzle.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TmeLibTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appStartKeepsTheBuildersConfig() {
        val config = TmeLib.getConfig()
        assertEquals(listOf(12297, 26279, 5), listOf(config.exportId, config.themeId, config.buildVersion))
        assertEquals(listOf("googleplay", "timmy", "puzzle"), listOf(config.store, config.platform, config.projectIdentifier))
        assertSame(PuzzleSettings::class.java, config.customSettingsClass)
        assertSame(app, TmeLib.getContext())
    }

    @Test
    fun customSettingsComeFromTheShippedFile() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var settings: Any? = null
        // The callback may run later, so the result goes into a local var and idleUntil is given
        // the condition that it has been set.
        activity.getCustomSettings(object : TmeResultCallback<Any> {
            override fun onResult(result: Any) {
                settings = result
            }
        })
        idleUntil("the settings") { settings != null }
        val themes = (settings as PuzzleSettings).promotedThemes
        assertEquals(listOf("Cat Puzzles", "Space Puzzles", "Ocean Puzzles"), themes.map { it.displayName })
        assertEquals("market://details?id=net.zenvevik.tmpuzzle.space", themes[1].googlePlayUrl)
    }

    @Test
    fun clientIdIsMadeOnceAndKept() {
        val ids = mutableListOf<String>()
        repeat(2) { ClientIdProvider.getInstance(app).requestClientId { ids.add(it) } }
        // No wait comes before these asserts, so both callbacks must have run before
        // requestClientId returned. The second call must give back the id the first stored under
        // client_id.
        assertEquals(ids[0], ids[1])
        assertEquals(ids[0], app.getSharedPreferences("tmelib_client", 0).getString("client_id", null))
    }

    @Test
    fun requestParametersSerializeTheSameInAnyOrder() {
        val parameters = SettingsRequestParameters.build(app, linkedMapOf("a" to "1", "b" to "2"))
        assertEquals(app.packageName, parameters["package"])
        assertEquals("12297", parameters["export_id"])
        assertEquals("2", parameters["b"])
        // serialize must not depend on insertion order: a then b and b then a give equal strings.
        // A changed value gives a different string, and null serializes consistently.
        assertEquals(SettingsRequestParameters.serialize(linkedMapOf("a" to "1", "b" to "2")),
                SettingsRequestParameters.serialize(linkedMapOf("b" to "2", "a" to "1")))
        assertNotEquals(SettingsRequestParameters.serialize(mapOf("a" to "1")), SettingsRequestParameters.serialize(mapOf("a" to "2")))
        assertEquals(SettingsRequestParameters.serialize(null), SettingsRequestParameters.serialize(null))
    }
}
