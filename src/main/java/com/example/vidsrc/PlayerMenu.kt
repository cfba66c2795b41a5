package com.example.vidsrc

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.Toast
import org.json.JSONObject

/**
 * The player's own subtitle and quality menus, driven through `VS_CMD` commands.
 *
 * The player lists the options (`listCC`, `listSettings`) and reports which one
 * is active; a choice is sent back by index (`clickCC`, `clickSettings`).
 * Subtitle languages come from the player's list as well and are switched with
 * `setCCLang`.
 */
class PlayerMenu(
    private val activity: Activity,
    private val sendCommand: (JSONObject) -> Unit,
    private val isPlayerReady: () -> Boolean
) {
    /**
     * Only one menu dialog exists at a time, because showItems dismisses the previous one before
     * creating the next.
     */
    private var dialog: AlertDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The kind of reply being awaited ("cc" or "settings"). Replies of any other kind, or replies
     * arriving after a timeout or dismiss, are dropped.
     */
    private var pending: String? = null

    /**
     * Posted on the main looper, so it runs on the UI thread. It acts only if the awaited reply
     * never came.
     */
    private val timeout = Runnable { if (pending != null) { pending = null; toast("Menu do player indisponível") } }

    fun isShowing(): Boolean = dialog?.isShowing == true

    /** Open the player menu: one top-level menu, two groups. */
    fun open() {
        if (!isPlayerReady()) { toast("O player ainda não arrancou"); return }
        showItems("Player", arrayOf("Legendas", "Qualidade")) { which ->
            when (which) {
                0 -> request("cc")
                1 -> request("settings")
            }
        }
    }

    /** Handle a menu response from the player. */
    fun onResponse(json: String) {
        // Malformed JSON is ignored, leaving any pending request to the timeout.
        val data = try { JSONObject(json) } catch (_: Exception) { return }
        // An "error" reply ends whatever request is pending, whatever its kind.
        when (data.optString("kind")) {
            "cc" -> if (pending == "cc") {
                pending = null; handler.removeCallbacks(timeout)
                showSubtitleMenu(data)
            }
            "settings" -> if (pending == "settings") {
                pending = null; handler.removeCallbacks(timeout)
                showQualityMenu(data)
            }
            "error" -> { pending = null; handler.removeCallbacks(timeout); toast("Menu do player indisponível") }
        }
    }

    fun dismiss() {
        pending = null
        handler.removeCallbacks(timeout)
        dialog?.dismiss()
        dialog = null
    }

    /**
     * A new request replaces the previous one, so a late reply to the earlier kind is ignored.
     */
    private fun request(kind: String) {
        pending = kind
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, MENU_TIMEOUT_MS)
        sendCommand(JSONObject().put("type", "VS_CMD").put("cmd", if (kind == "cc") "listCC" else "listSettings"))
    }

    private fun showSubtitleMenu(data: JSONObject) {
        val items = data.optJSONArray("items") ?: return
        val labels = ArrayList<String>()
        val langs = data.optJSONArray("langs")
        val hasLangs = langs != null && langs.length() > 0
        // With languages, row 0 is the language picker and the player's options start at row 1.
        // Tapping row 3 sends clickCC with index 2.
        val langIndex = if (hasLangs) { labels.add("Procurar por idioma..."); 1 } else 0
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            labels.add(label(item))
        }
        // This is empty only when there are no languages and no usable items.
        if (labels.isEmpty()) { toast("Sem opções de legendas"); return }
        showItems("Legendas", labels.toTypedArray()) { which ->
            if (hasLangs && which == 0) { showLanguageMenu(data); return@showItems }
            val index = which - langIndex
            if (index >= 0) sendCommand(JSONObject().put("type", "VS_CMD").put("cmd", "clickCC").put("index", index))
        }
    }

    private fun showQualityMenu(data: JSONObject) {
        val items = data.optJSONArray("items") ?: return
        val labels = ArrayList<String>()
        for (i in 0 until items.length()) {
            val item = items.optJSONObject(i) ?: continue
            labels.add(label(item))
        }
        if (labels.isEmpty()) { toast("Qualidade ainda não disponível"); return }
        showItems("Qualidade", labels.toTypedArray()) { which ->
            sendCommand(JSONObject().put("type", "VS_CMD").put("cmd", "clickSettings").put("index", which))
        }
    }

    /**
     * The subtitle languages the player offers, taken from its own list.
     * Selecting one asks the player to switch and waits for the new subtitle list.
     */
    private fun showLanguageMenu(data: JSONObject) {
        val langs = data.optJSONArray("langs") ?: return
        val current = data.optString("lang")
        val labels = ArrayList<Pair<String, String>>()   // value to "Name"
        for (i in 0 until langs.length()) {
            val entry = langs.optJSONObject(i) ?: continue
            val value = entry.optString("value")
            if (value.isBlank()) continue
            val name = entry.optString("label").ifBlank { value }
            labels.add(value to name)
        }
        if (labels.isEmpty()) { toast("Sem idiomas disponíveis"); return }

        // The active language first, then the rest alphabetically.
        val active = labels.firstOrNull { it.first == current }
        // Sorted case-insensitively by name. If no entry matches the current value, every language
        // lands in this sorted list.
        val others = labels.filter { it.first != current }.sortedBy { it.second.lowercase() }
        val ordered = listOfNotNull(active) + others

        showItems("Idioma das legendas", ordered.map { (value, name) ->
            if (value == current) "✓ $name" else name
        }.toTypedArray()) { which ->
            val value = ordered.getOrNull(which)?.first ?: return@showItems
            // Re-arms the wait as a "cc" request, so the list the player sends after switching
            // opens the subtitle menu directly.
            pending = "cc"
            handler.removeCallbacks(timeout)
            handler.postDelayed(timeout, LANGUAGE_TIMEOUT_MS)
            sendCommand(JSONObject().put("type", "VS_CMD").put("cmd", "setCCLang").put("value", value))
            toast("A procurar legendas...")
        }
    }

    private fun label(item: JSONObject): String {
        val text = item.optString("label").ifBlank { "Opção" }
        return if (item.optBoolean("active")) "✓ $text" else text
    }

    private fun showItems(title: String, labels: Array<String>, onClick: (Int) -> Unit) {
        // This also cancels any pending request and its timeout.
        dismiss()
        val created = AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(labels) { d, which -> onClick(which); d.dismiss() }
            .setNegativeButton("Fechar", null)
            .create()
        // The old dialog's dismissal can arrive after its replacement is stored. The identity
        // check keeps the new reference in that case.
        created.setOnDismissListener { if (dialog === created) dialog = null }
        dialog = created
        created.show()
        // Width is 62% of the screen, e.g. a 1080 px wide screen gives 669 px. It is set after
        // show().
        created.window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.62).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun toast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

    private companion object {
        // How long to wait for the player to answer a menu request.
        const val MENU_TIMEOUT_MS: Long = 4000
        // A language switch gets a longer wait for the new subtitle list.
        const val LANGUAGE_TIMEOUT_MS: Long = 8000
    }
}
