/*
 * Holds the player base URL and movie/TV paths, and builds embed URLs by plain concatenation of
 * base, path, id and, for TV, season and episode. isValid() rejects any whitespace, so values
 * should pass through normalized() before they are checked.
 */
package com.example.vidsrc

import android.net.Uri

data class VidsrcConfig(
    val baseUrl: String = DEFAULT_BASE_URL,
    val moviePath: String = DEFAULT_MOVIE_PATH,
    val tvPath: String = DEFAULT_TV_PATH,
) {
    /** URL do player (embed) para um filme. */
    fun movieUrl(id: String): String = "$baseUrl$moviePath/$id"

    /** URL do player (embed) para uma série. */
    fun tvUrl(id: String, season: Int, episode: Int): String =
        "$baseUrl$tvPath/$id/$season/$episode"

    /**
     * Only blank paths fall back to the defaults; baseUrl is just trimmed, so " embed/tv " becomes
     * "/embed/tv".
     */
    fun normalized(): VidsrcConfig = copy(
        baseUrl = baseUrl.trim(),
        moviePath = normalizePath(moviePath, DEFAULT_MOVIE_PATH),
        tvPath = normalizePath(tvPath, DEFAULT_TV_PATH),
    )

    fun isValid(): Boolean {
        if (baseUrl.any { it.isWhitespace() }) return false
        if (moviePath.any { it.isWhitespace() }) return false
        if (tvPath.any { it.isWhitespace() }) return false
        val uri = Uri.parse(baseUrl)
        // A string without a scheme, such as "example.org", has no https scheme here and is
        // rejected.
        if (uri.scheme != "https" || uri.host.isNullOrBlank()) return false
        if (!moviePath.startsWith("/") || !tvPath.startsWith("/")) return false
        return true
    }

    companion object {
        const val DEFAULT_BASE_URL = ""
        const val DEFAULT_MOVIE_PATH = "/embed/movie"
        const val DEFAULT_TV_PATH = "/embed/tv"

        /**
         * For example, "  " returns the fallback and "embed/movie" becomes "/embed/movie".
         */
        private fun normalizePath(path: String, fallback: String): String {
            val cleaned = path.trim()
            if (cleaned.isEmpty()) return fallback
            return if (cleaned.startsWith("/")) cleaned else "/$cleaned"
        }
    }
}
