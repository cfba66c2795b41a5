/*
 * Plays one PlaybackTarget in a WebView. It loads the target's embed URL from the stored
 * VidsrcConfig with the saved resume position, then injects MiddlePlayerJs scripts each time a
 * page finishes. On any page other than middleUrl it injects the extraction and wrapper fallback
 * code, which hands the inner URL back through VidSrcBridge. The activity then loads that URL and,
 * when it finishes, injects the bridge script instead. Events from the page update ProgressStore,
 * mark the player ready, set the title, answer PlayerMenu or reload after expiry. The Menu key
 * opens PlayerMenu, which sends its commands back into the page.
 */
package com.example.vidsrc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/** Plays one [PlaybackTarget] in the site's web player, keeps its position and opens the player's menu. */
class PlayerActivity : Activity() {

    private lateinit var target: PlaybackTarget
    private lateinit var config: VidsrcConfig
    private lateinit var progress: ProgressStore
    private lateinit var web: WebView
    private lateinit var menu: PlayerMenu

    /** The embed URL that the wrapper page handed over through onMiddleUrl. */
    private var middleUrl: String? = null
    /** Set once the player reports its own UI (PLAYER_UI). */
    private var ready = false
    /** Last position the player reported, in seconds. */
    private var position = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing season or episode extras arrive as 0 and become null, a missing type means a
        // film, and a missing id becomes empty.
        target = PlaybackTarget(
            intent.getStringExtra(EXTRA_TYPE) ?: PlaybackTarget.TYPE_MOVIE,
            intent.getStringExtra(EXTRA_ID).orEmpty(),
            intent.getIntExtra(EXTRA_SEASON, 0).takeIf { it > 0 },
            intent.getIntExtra(EXTRA_EPISODE, 0).takeIf { it > 0 },
        )
        config = VidsrcConfigStore.load(this)
        // Finishing here leaves web and menu uninitialized, which onDestroy checks before using
        // them.
        if (!config.isValid()) {
            toast("Define um domínio https:// válido nas Definições.")
            finish()
            return
        }
        progress = ProgressStore(this)
        // Starts from the stored position, so the first URL resumes there. Example: 1384.0 gives
        // startAt=1384.
        position = progress.position(target)
        web = WebView(this).apply {
            setBackgroundColor(Color.BLACK)
            // JavaScript is needed for the injected scripts.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Lets the page start playback without a tap, matching the URL's autoplay=1.
            settings.mediaPlaybackRequiresUserGesture = false
            // The scripts call this name, and PlayerActivityTest looks the interface up by it.
            addJavascriptInterface(Bridge(), "VidSrcBridge")
            webViewClient = object : WebViewClient() {
                // Only an exact match with middleUrl gets the bridge script; every other finished
                // page gets extraction plus fallback.
                override fun onPageFinished(view: WebView, url: String) {
                    view.evaluateJavascript(
                        if (url == middleUrl) MiddlePlayerJs.BRIDGE
                        else MiddlePlayerJs.EXTRACT + "\n" + MiddlePlayerJs.WRAPPER_FALLBACK,
                        null,
                    )
                }
            }
        }
        setContentView(web)
        // The argument is pasted into the JavaScript call as it stands, as a JSON object literal.
        // The second lambda reads ready at each call, so the menu sees the current state.
        menu = PlayerMenu(this, { web.evaluateJavascript("window.__vsTvMenuCommand($it)", null) }, { ready })
        web.loadUrl(target.url(config, position.toInt()))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the Menu key is taken; every other key keeps its default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event)
        menu.open()
        return true
    }

    override fun onDestroy() {
        // web and menu are both set only past the config check, so one test covers both.
        if (::web.isInitialized) {
            menu.dismiss()
            web.destroy()
        }
        super.onDestroy()
    }

    private fun onPlayerEvent(json: String) {
        // Malformed JSON is ignored.
        val data = try { JSONObject(json) } catch (_: Exception) { return }
        // An ended event clears stored progress, so the next play starts from the beginning.
        if (data.optString("event") == "ended") {
            position = 0.0
            progress.clear(target)
            return
        }
        // A missing currentTime keeps the last position, and a missing duration is passed as 0.0.
        position = data.optDouble("currentTime", position)
        progress.save(target, position, data.optDouble("duration", 0.0))
    }

    /** What the injected scripts call as `VidSrcBridge`; the calls arrive off the UI thread. */
    private inner class Bridge {
        @JavascriptInterface
        fun onMiddleUrl(url: String) = runOnUiThread {
            // Set before loading, so onPageFinished recognizes the inner page when it finishes.
            middleUrl = url
            web.loadUrl(url)
        }

        @JavascriptInterface
        fun onPlayerEvent(json: String) = runOnUiThread { this@PlayerActivity.onPlayerEvent(json) }

        @JavascriptInterface
        fun onPlayerTitle(title: String) = runOnUiThread { setTitle(title) }

        @JavascriptInterface
        fun onMessage(message: String) = runOnUiThread {
            when (message) {
                "PLAYER_UI" -> ready = true
                "MEDIA_NOT_FOUND" -> {
                    // An unknown title ends the activity after the toast; other messages are
                    // ignored.
                    toast("Título não encontrado no player.")
                    finish()
                }
            }
        }

        @JavascriptInterface
        fun onMenu(json: String) = runOnUiThread { menu.onResponse(json) }

        @JavascriptInterface
        fun onExpired() = runOnUiThread { web.loadUrl(target.url(config, position.toInt())) }
    }

    companion object {
        /**
         * The extra keys are private, so intent() is the way to build a matching Intent.
         */
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_ID = "id"
        private const val EXTRA_SEASON = "season"
        private const val EXTRA_EPISODE = "episode"

        /**
         * A null season or episode is written as 0, which onCreate turns back into null.
         */
        fun intent(context: Context, target: PlaybackTarget): Intent =
            Intent(context, PlayerActivity::class.java)
                .putExtra(EXTRA_TYPE, target.type)
                .putExtra(EXTRA_ID, target.id)
                .putExtra(EXTRA_SEASON, target.season ?: 0)
                .putExtra(EXTRA_EPISODE, target.episode ?: 0)
    }
}
