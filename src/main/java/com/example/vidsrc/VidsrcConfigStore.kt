/*
 * Stores the player configuration in SharedPreferences, with defaults read from a bundled JSON
 * asset. load() lays saved values over those defaults and normalizes the result, save() normalizes
 * before writing, and reset() clears all saved entries so later loads fall back to the asset
 * defaults.
 */
package com.example.vidsrc

import android.content.Context
import org.json.JSONObject

/**
 * Persiste a configuração do player e expõe os padrões vindos do JSON
 * em assets/vidsrc_settings.json.
 */
object VidsrcConfigStore {

    private const val PREFS = ""
    private const val ASSET = "vidsrc_settings.json"
    private const val KEY_BASE_URL = "base_url"
    private const val KEY_MOVIE_PATH = "movie_path"
    private const val KEY_TV_PATH = "tv_path"

    /** Lê domínio/caminhos padrão do asset. */
    fun defaults(context: Context): VidsrcConfig {
        // Any exception, such as a missing asset or malformed JSON, falls back to VidsrcConfig()
        // with its built-in defaults.
        return try {
            val raw = context.assets.open(ASSET).bufferedReader().use { it.readText() }
            val json = JSONObject(raw)
            VidsrcConfig(
                baseUrl = json.optString("baseUrl", VidsrcConfig.DEFAULT_BASE_URL),
                moviePath = json.optString("moviePath", VidsrcConfig.DEFAULT_MOVIE_PATH),
                tvPath = json.optString("tvPath", VidsrcConfig.DEFAULT_TV_PATH),
            ).normalized()
        } catch (_: Exception) {
            VidsrcConfig()
        }
    }

    /** Lê a configuração atual (SharedPreferences, com fallback aos padrões). */
    fun load(context: Context): VidsrcConfig {
        // The asset is reread on every load, so keys never saved take their values from it.
        val defaults = defaults(context)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return VidsrcConfig(
            baseUrl = prefs.getString(KEY_BASE_URL, defaults.baseUrl) ?: defaults.baseUrl,
            moviePath = prefs.getString(KEY_MOVIE_PATH, defaults.moviePath) ?: defaults.moviePath,
            tvPath = prefs.getString(KEY_TV_PATH, defaults.tvPath) ?: defaults.tvPath,
        ).normalized()
    }

    fun save(context: Context, config: VidsrcConfig) {
        // Normalizing here means stored paths always start with a slash, and blank paths are saved
        // as the built-in default paths.
        val clean = config.normalized()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BASE_URL, clean.baseUrl)
            .putString(KEY_MOVIE_PATH, clean.moviePath)
            .putString(KEY_TV_PATH, clean.tvPath)
            .apply()
    }

    fun reset(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
