/*
 * Builds OMDb request URLs and turns their JSON replies into OmdbResult values. A caller builds a
 * URL with searchUrl, detailUrl or seasonUrl, then passes the fetched body to the matching parse
 * method. Each parser first checks the Response flag. A failed reply becomes InvalidKey for the
 * two key errors, or Error with the API's message. Fields that are empty or "N/A" become null.
 */
package com.example.vidsrc

import org.json.JSONObject
import java.net.URLEncoder

object Omdb {

    private const val BASE_URL = "https://www.omdbapi.com/"

    /**
     * The query is trimmed before encoding, so " dune " and "dune" give the same URL; page is
     * inserted unchanged.
     */
    fun searchUrl(apiKey: String, query: String, page: Int): String =
        "$BASE_URL?apikey=${encode(apiKey)}&s=${encode(query.trim())}&page=$page"

    fun detailUrl(apiKey: String, imdbId: String): String =
        "$BASE_URL?apikey=${encode(apiKey)}&i=${encode(imdbId)}&plot=full"

    fun seasonUrl(apiKey: String, imdbId: String, season: Int): String =
        "$BASE_URL?apikey=${encode(apiKey)}&i=${encode(imdbId)}&Season=$season"

    fun parseSearch(json: String): OmdbResult<SearchPage> {
        val root = JSONObject(json)
        // A search with no matches comes back as "Movie not found!", so that case becomes a
        // successful empty page with total 0 instead of an error.
        if (!isOk(root)) return when (root.optString("Error")) {
            "Movie not found!" -> OmdbResult.Success(SearchPage(emptyList(), 0))
            else -> apiError(root.optString("Error"))
        }

        val array = root.optJSONArray("Search")
        val received = array?.length() ?: 0
        // Games are dropped only after counting, so received can exceed parsed.size; for example,
        // 10 received with 2 games yields 8 items.
        val parsed = (0 until received)
            .map { array!!.getJSONObject(it) }
            .filter { !it.optString("Type").equals("game", ignoreCase = true) }
            .map {
                SearchItem(
                    imdbId = it.optString("imdbID"),
                    title = it.optString("Title"),
                    year = it.optString("Year"),
                    type = it.optString("Type"),
                    poster = it.optString("Poster").takeIf { poster -> poster.isNotEmpty() && poster != "N/A" }
                )
            }

        // If totalResults is missing or not a number, this page's raw count is used as the total.
        val total = root.optString("totalResults").toIntOrNull() ?: received
        return OmdbResult.Success(SearchPage(parsed, total, received))
    }

    fun parseDetail(json: String): OmdbResult<TitleDetail> {
        val root = JSONObject(json)
        if (!isOk(root)) return apiError(root.optString("Error"))

        // Only the fields read through value become null when empty or "N/A"; imdbId, title and
        // type keep empty strings.
        fun value(name: String) = root.optString(name).takeIf { it.isNotEmpty() && it != "N/A" }
        return OmdbResult.Success(
            TitleDetail(
                imdbId = root.optString("imdbID"),
                title = root.optString("Title"),
                year = value("Year"),
                type = root.optString("Type"),
                genre = value("Genre"),
                imdbRating = value("imdbRating"),
                plot = value("Plot"),
                poster = value("Poster"),
                totalSeasons = value("totalSeasons")?.toIntOrNull()
            )
        )
    }

    fun parseSeason(json: String): OmdbResult<Season> {
        val root = JSONObject(json)
        if (!isOk(root)) return apiError(root.optString("Error"))

        val array = root.optJSONArray("Episodes")
        // A missing Episodes array gives an empty list, and episodes whose Episode field is not an
        // integer are skipped.
        val episodes = (0 until (array?.length() ?: 0))
            .map { array!!.getJSONObject(it) }
            .mapNotNull { episode ->
                episode.optString("Episode").toIntOrNull()
                    ?.let { number -> Episode(number, value(episode, "Title")) }
            }
        // An unparsable Season number becomes 0.
        return OmdbResult.Success(
            Season(root.optString("Season").toIntOrNull() ?: 0, episodes)
        )

    }

    /**
     * Any type other than movie or series, such as "episode", is returned unchanged.
     */
    fun typeLabel(type: String): String = when (type) {
        "movie" -> "Filme"
        "series" -> "Série"
        else -> type
    }

    private fun isOk(root: JSONObject): Boolean =
        root.optString("Response").equals("True", ignoreCase = true)

    /**
     * An empty error message falls back to a generic Portuguese text.
     */
    private fun apiError(error: String): OmdbResult<Nothing> = when (error) {
        "Invalid API key!", "No API key provided." -> OmdbResult.InvalidKey
        else -> OmdbResult.Error(error.ifEmpty { "Resposta inválida do OMDb" })
    }

    private fun value(root: JSONObject, name: String): String? =
        root.optString(name).takeIf { it.isNotEmpty() && it != "N/A" }

    /**
     * URLEncoder applies form encoding, so a space becomes "+".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
