/*
 * Robolectric tests that load AdMob and Facebook ads through the library's wrappers into a
 * FrameLayout and check what each reports. The shared listener appends every loaded ad and every
 * failed config to lists, so a test waits on their sizes and tells which ad answered by identity.
 * tracked reads the event lines logged under the KINESIS tag. Within one test the lists
 * accumulate, which is why later waits count 2 and then 3.
 */
package com.dramerio.tmelib.internal.advertising

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.dramerio.tmelib.R
import com.dramerio.tmelib.TmeAdvertisingEventsListener
import com.dramerio.tmelib.TmeAppCompatActivity
import com.dramerio.tmelib.internal.advertising.admob.AdMobBanner
import com.dramerio.tmelib.internal.advertising.admob.AdMobNativeAd
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig
import com.dramerio.tmelib.internal.advertising.facebook.FacebookBanner
import com.dramerio.tmelib.internal.advertising.facebook.FacebookInterstitial
import com.dramerio.tmelib.internal.advertising.facebook.FacebookNativeAd
import com.dramerio.tmelib.internal.advertising.interstitials.AdConfig
import com.dramerio.tmelib.internal.advertising.nativeads.NativeConfig
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAdView
import net.zenvevik.tmpuzzle.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val activity = Robolectric.buildActivity(TmeAppCompatActivity::class.java).setup().get()
    private val container = FrameLayout(activity)
    private val loaded = mutableListOf<AdBase<*>>()
    private val failedConfigs = mutableListOf<Any>()
    private val listener = object : TmeAdvertisingEventsListener {
        override fun onLoaded(ad: AdBase<*>) {
            loaded.add(ad)
        }

        override fun onFailed(config: Any, failure: AdFailure) {
            failedConfigs.add(config)
        }
    }

    @Before
    fun letTheAudienceNetworkRun() {
        // Under this declaration Robolectric returns false from bindService for intents with this
        // action.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
    }

    /** The KINESIS log lines of tracked ad events with this name and ad unit. */
    private fun tracked(name: String, adUnitId: String) =
            ShadowLog.getLogsForTag("KINESIS").map { it.msg }.filter { it.startsWith("$name(") && "adUnitId=$adUnitId" in it }

    @Test
    fun adMobBannerLoadsIntoItsContainerOrReportsItsFailure() {
        val banner = AdMobBanner(container, activity, "banner-unit", 0, BannerConfig(), listener, "main")
        banner.load()
        idleUntil("the banner") { loaded.isNotEmpty() }
        // The listener must receive this very banner object, and the loaded banner must have put
        // an AdView as the container's first child.
        assertSame(banner, loaded[0])
        assertTrue(container.getChildAt(0) is AdView)

        val config = BannerConfig()
        // A fresh config object lets assertSame tell this banner's failure from any other. The
        // failed event must then carry errorCode=1 and placement=main.
        AdMobBanner(container, activity, "", 0, config, listener, "main").load()
        idleUntil("the failure") { failedConfigs.isNotEmpty() }
        assertSame(config, failedConfigs[0])
        idleUntil("the failed event") { tracked("failed", "").any { "errorCode=1" in it && "placement=main" in it } }
    }

    @Test
    fun adMobNativeAdRendersTheFormatItGot() {
        // Both an app-install and a content layout are given, so display can render either format.
        val both = AdMobNativeAd(activity, R.layout.tme_admob_app_install_ad, R.layout.tme_admob_content_ad, container,
                "native-unit", 0, NativeConfig(), listener, "main")
        both.load()
        idleUntil("the native ad") { loaded.isNotEmpty() }
        both.display()
        val appInstall = container.getChildAt(0) as NativeAppInstallAdView
        assertEquals("Headline of native-unit", appInstall.findViewById<TextView>(R.id.appinstall_headline).text)

        // The next load brings a content ad, and display shows that one, not the earlier ad.
        container.removeAllViews()
        both.load()
        idleUntil("the second native ad") { loaded.size == 2 }
        both.display()
        assertTrue(container.getChildAt(0) is NativeContentAdView)

        // Cleared again so that getChildAt(0) is the view this display adds.
        container.removeAllViews()
        // Only the content layout is set for this ad, and its content ad must show advertiser and
        // body texts built from the unit name.
        val contentOnly = AdMobNativeAd(activity, 0, R.layout.tme_admob_content_ad, container,
                "content-unit", 0, NativeConfig(), listener, "main")
        contentOnly.load()
        idleUntil("the content ad") { loaded.size == 3 }
        contentOnly.display()
        val content = container.getChildAt(0) as NativeContentAdView
        assertEquals("Advertiser of content-unit", content.findViewById<TextView>(R.id.contentad_advertiser).text)
        assertEquals("Body of content-unit", content.findViewById<TextView>(R.id.contentad_body).text)
    }

    @Test
    fun facebookBannerShowsItsViewAndNativeAdReportsTheSdksFailure() {
        val banner = FacebookBanner(container, activity, "fb-banner", 0, BannerConfig(), listener, "main")
        banner.load()
        // display is called right after load, without waiting, and the Facebook AdView must
        // already be in the container.
        banner.display()
        assertTrue(container.getChildAt(0) is com.facebook.ads.AdView)
        idleUntil("the banner's load event") { tracked("load", "fb-banner").size == 1 }

        val config = NativeConfig()
        // This ad has its own container and config; the === check below picks its failure out of
        // the shared list.
        FacebookNativeAd(R.layout.tme_fb_native_ad, false, FrameLayout(activity), activity, "fb-native", 0, config, listener, "main").load()
        // The banner's own failure may come first.
        idleUntil("the SDK's error", seconds = 20) { failedConfigs.any { it === config } }
        idleUntil("the failed event") { tracked("failed", "fb-native").any { "errorCode=" in it && "error=" in it } }
    }

    @Test
    fun facebookInterstitialLoadsOnceRetriesOn2001AndStopsOnOtherErrors() {
        val interstitial = FacebookInterstitial.create("main", AdConfig(), activity, "fb-interstitial", listener)
        // Two loads in a row; the counts at the end show that only one of them is tracked as a
        // load event.
        interstitial.load()
        interstitial.load()
        // Without a network the SDK's own error arrives; no load is let through after it.
        idleUntil("the SDK's error", seconds = 20) { interstitial.attemptCount == 1000 }
        interstitial.load()

        // As after its first load attempt, 2001 is retried.
        interstitial.attemptCount = 1
        // onError is called directly with 2001, so the retry path runs without the SDK.
        interstitial.onError(2001)
        // Events are recorded in order: the second load event is the retry's, and no other came.
        idleUntil("the retry's load event") { tracked("load", "fb-interstitial").size >= 2 }
        // Waiting for at least two and then asserting exactly two shows that neither the second
        // early load nor the load after the error added an event.
        assertEquals(2, tracked("load", "fb-interstitial").size)
    }
}
