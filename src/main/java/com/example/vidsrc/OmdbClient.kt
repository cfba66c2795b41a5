/*
 * Runs three OMDb lookups (search, title detail, season) through one generic request path. Each
 * call builds its URL with Omdb, fetches and parses it on a background thread, and posts the
 * result to the activity's UI thread. The result is dropped if the activity is finishing or
 * destroyed by then. Fetch failures, non-2xx statuses and parse exceptions all come back as
 * OmdbResult values instead of thrown exceptions.
 */
package com.example.vidsrc

import android.app.Activity
import java.io.BufferedReader
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Minimal OMDb client using HttpURLConnection + a single background thread.
 * All network + JSON parsing happens off the main thread; results are delivered
 * back on the main thread, unless the activity is finishing or destroyed.
 */
class OmdbClient(private val apiKey: String) {

    /**
     * With one worker thread, requests run one at a time in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun search(
        activity: Activity,
        query: String,
        page: Int,
        onResult: (OmdbResult<SearchPage>) -> Unit,
    ) = request(activity, Omdb.searchUrl(apiKey, query, page), Omdb::parseSearch, onResult)

    fun detail(activity: Activity, imdbId: String, onResult: (OmdbResult<TitleDetail>) -> Unit) =
        request(activity, Omdb.detailUrl(apiKey, imdbId), Omdb::parseDetail, onResult)

    fun season(
        activity: Activity,
        imdbId: String,
        season: Int,
        onResult: (OmdbResult<Season>) -> Unit,
    ) = request(activity, Omdb.seasonUrl(apiKey, imdbId, season), Omdb::parseSeason, onResult)

    private fun <T> request(
        activity: Activity,
        url: String,
        parse: (String) -> OmdbResult<T>,
        onResult: (OmdbResult<T>) -> Unit,
    ) {
        executor.execute {
            val result = fetch(url, parse)
            activity.runOnUiThread {
                // This is checked at delivery time because the activity can close while the fetch
                // is running, and then the callback is silently skipped.
                if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                onResult(result)
            }
        }
    }

    fun shutdown() {
        // Interrupts a running fetch and discards queued ones; later calls to execute are rejected
        // by the executor.
        executor.shutdownNow()
    }

    private fun <T> fetch(urlString: String, parse: (String) -> OmdbResult<T>): OmdbResult<T> {
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(urlString).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
            }
            val code = connection.responseCode
            // For example, a 401 whose body parses to InvalidKey returns InvalidKey, while a 500
            // with an unparseable body gives "Erro HTTP 500".
            if (code !in 200..299) {
                // An error body that parses into a non-success result is passed on
                // as is; anything else is reported with the HTTP status code.
                val body = connection.errorStream?.bufferedReader()?.use(BufferedReader::readText)
                if (body != null) runCatching { parse(body) }.getOrNull()
                    ?.let { if (it !is OmdbResult.Success) return it }
                return OmdbResult.Error("Erro HTTP $code ao contactar o OMDb")
            }
            val body = connection.inputStream.bufferedReader().use(BufferedReader::readText)
            parse(body)
        } catch (e: IOException) {
            OmdbResult.Error("Sem ligação ao OMDb. Verifica a rede e tenta de novo.")
        } catch (e: Exception) {
            OmdbResult.Error("Resposta inválida do OMDb")
        } finally {
            // Runs on every path, including the early returns above.
            connection?.disconnect()
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000
        const val READ_TIMEOUT_MS = 15_000
    }
}
