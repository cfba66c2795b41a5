/*
 * Robolectric tests that start PlayerActivity for one film with a stored domain. They stand in for
 * the page by calling VidSrcBridge methods reflectively and firing onPageFinished directly. They
 * then check the URLs loaded, the scripts evaluated, the saved progress and the menu dialogs.
 */
package com.example.vidsrc

import android.app.AlertDialog
import android.view.KeyEvent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val film = PlaybackTarget(PlaybackTarget.TYPE_MOVIE, "tt0076759")
    /**
     * Uses the same storage as the activity, so saves on either side are visible to the other.
     */
    private val progress = ProgressStore(app)
    private lateinit var web: WebView

    /**
     * A valid domain is stored before each test, or the activity would finish at once.
     */
    @Before
    fun setDomain() = VidsrcConfigStore.save(app, VidsrcConfig("https://player.test"))

    private fun play(): PlayerActivity {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.intent(app, film)).setup().get()
        web = views<WebView>(activity.window.decorView).single()
        return activity
    }

    /** Calls the JavaScript interface as the page's scripts do, then lets the UI thread run. */
    private fun bridge(method: String, vararg args: String) {
        val bridge = shadowOf(web).getJavascriptInterface("VidSrcBridge")
        // The method is found by name alone, so single() would fail on an overload.
        bridge.javaClass.methods.single { it.name == method }.invoke(bridge, *args)
        // Runs the work the bridge posted with runOnUiThread.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Calls the client directly, as a real page load would.
     */
    private fun pageFinished(url: String) = shadowOf(web).webViewClient.onPageFinished(web, url)

    @Test
    fun loadsTheResumeUrlAndInjectsTheScriptsOnEachPage() {
        // The saved 1384.0 seconds should appear as startAt=1384 in the first URL.
        progress.save(film, 1384.0, 3090.0)
        play()
        val start = "https://player.test/embed/movie/tt0076759?autoplay=1&ds_lang=por,pob,eng&startAt=1384"
        assertEquals(start, shadowOf(web).lastLoadedUrl)
        pageFinished(start)
        val injected = shadowOf(web).lastEvaluatedJavascript
        // The outer page gets extraction plus fallback.
        assertTrue(MiddlePlayerJs.EXTRACT in injected && MiddlePlayerJs.WRAPPER_FALLBACK in injected)

        val middle = "https://embed.test/embed/movie/tt0076759"
        bridge("onMiddleUrl", middle)
        assertEquals(middle, shadowOf(web).lastLoadedUrl)
        pageFinished(middle)
        // The inner page gets only the bridge script.
        assertEquals(MiddlePlayerJs.BRIDGE, shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun playerEventsKeepAndClearTheProgress() {
        val activity = play()
        bridge("onPlayerEvent", """{"event":"timeupdate","currentTime":600.5,"duration":3000}""")
        assertEquals(600.5, progress.position(film), 0.01)
        bridge("onExpired")
        // The expiry reload resumes from the truncated 600.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("&startAt=600"))
        bridge("onPlayerTitle", "Star Wars")
        assertEquals("Star Wars", activity.title)

        bridge("onPlayerEvent", """{"event":"ended","currentTime":3000,"duration":3000}""")
        // The ended event clears progress, so the stored position reads 0.
        assertEquals(0.0, progress.position(film), 0.0)
    }

    @Test
    fun menuKeyRunsTheSubtitleMenuThroughThePage() {
        val activity = play()
        val menuKey = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey)
        // Before PLAYER_UI, the menu refuses with a toast.
        assertEquals("O player ainda não arrancou", ShadowToast.getTextOfLatestToast())

        bridge("onMessage", "PLAYER_UI")
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey)
        // The first menu item sends listCC into the page.
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        assertEquals(
            """window.__vsTvMenuCommand({"type":"VS_CMD","cmd":"listCC"})""",
            shadowOf(web).lastEvaluatedJavascript,
        )

        // The page's answer becomes a list dialog, with the active entry marked "✓".
        bridge("onMenu", """{"kind":"cc","items":[{"label":"Desligadas","active":true},{"label":"English"}],"langs":[]}""")
        val list = shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog)
        assertEquals(listOf("✓ Desligadas", "English"), list.items.map { it.toString() })
        list.clickOnItem(1)
        // Choosing index 1 sends clickCC with that index.
        assertEquals(
            """window.__vsTvMenuCommand({"type":"VS_CMD","cmd":"clickCC","index":1})""",
            shadowOf(web).lastEvaluatedJavascript,
        )
    }
}
