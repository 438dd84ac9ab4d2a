/*
 * Runs PromoManager against a local HTTP server that serves a JSON file. It covers placements from
 * the server and from the cache, the fallback defaults, lookup by name and a Parcel round trip.
 * Each test gets a fresh PromoManager, new request parameters and its own servers, which are
 * stopped, with the base URL cleared, afterwards. load and find turn the callback APIs into return
 * values by waiting until the callback has stored its result.
 */
package com.dramerio.tmelib.internal.crosspromo

import android.os.Parcel
import com.dramerio.tmelib.TmeLib
import com.dramerio.tmelib.TmeResultCallback
import com.google.gson.Gson
import crosspromoserver.CrossPromoServer
import net.zenvevik.tmpuzzle.idleUntil
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PromoManagerTest {

    private val servers = mutableListOf<CrossPromoServer>()

    /** Starts the stand-in server on a free loopback port and points the library at it. */
    private fun serve(json: String?): CrossPromoServer {
        val file = File.createTempFile("placements", ".json")
        // null deletes the file, so the server has nothing to serve for this request.
        if (json == null) file.delete() else file.writeText(json)
        val server = CrossPromoServer(file, 0)
        servers.add(server)
        TmeLib.getConfig().crossPromoBaseUrl = "http://127.0.0.1:${server.port}/"
        // New request parameters, so that no earlier test's placements count as cached.
        TmeLib.getConfig().additionalSettingsRequestParameters = mapOf("test" to System.nanoTime().toString())
        return server
    }

    /**
     * The sandbox outlives each test's main looper, and with it the defaults' loading that the
     * first App start began: each test starts a PromoManager of its own, as App does.
     */
    @Before
    fun startPromoManager() {
        // Clearing the private static instance field by reflection lets initialize build a new
        // manager instead of keeping the one from the earlier start.
        PromoManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PromoManager.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServers() {
        servers.forEach { it.stop() }
        TmeLib.getConfig().crossPromoBaseUrl = null
    }

    private fun load(): List<Placement> {
        var result: List<Placement>? = null
        PromoManager.getInstance().loadPlacements(TmeResultCallback { result = it })
        idleUntil("the placements") { result != null }
        return result!!
    }

    private fun find(name: String): List<Placement> {
        var result: List<Placement>? = null
        PromoManager.getInstance().findPlacement(name, TmeResultCallback { result = it })
        idleUntil("the placement") { result != null }
        return result!!
    }

    @Test
    fun placementsComeFromTheServerAndThenFromTheCache() {
        val server = serve("""[{"placement":"served","items":[{"id":7,"name":"Seven"}]}]""")
        assertEquals(listOf("served"), load().map { it.placement })
        assertEquals(1, server.requestCount)
        assertEquals(listOf("served"), load().map { it.placement })
        // The second load is answered from the cache: the server still counts one request.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun serverErrorsAndUnreachableServersGiveTheDefaults() {
        val failing = serve(null)
        // With the file missing, the request fails after exactly one attempt and the defaults come
        // back.
        assertEquals(listOf("main-menu", "game-over"), load().map { it.placement })
        assertEquals(1, failing.requestCount)

        // Stopped right after starting, so its port no longer answers and the load falls back to
        // the defaults as well.
        serve("[]").stop()
        assertEquals(listOf("main-menu", "game-over"), load().map { it.placement })
    }

    @Test
    fun findPlacementMatchesByName() {
        serve("""[{"placement":"a","items":[]},{"placement":"b","items":[{"id":1}]}]""")
        assertEquals(listOf("b"), find("b").map { it.placement })
        // An unknown name gives an empty list, not null.
        assertEquals(emptyList<Placement>(), find("unknown"))
    }

    @Test
    fun placementSurvivesAParcelRoundTrip() {
        serve("""[{"placement":"p","next_page":"n","items":[{"id":3,"type":"app","name":"Three","previews":["x"],"items":[]}]}]""")
        val placement = load()[0]
        val parcel = Parcel.obtain()
        placement.writeToParcel(parcel, 0)
        // Rewinding to the start lets createFromParcel read what writeToParcel wrote. Comparing
        // the Gson JSON checks every serialized field without relying on equals.
        parcel.setDataPosition(0)
        assertEquals(Gson().toJson(placement), Gson().toJson(Placement.CREATOR.createFromParcel(parcel)))
    }
}
