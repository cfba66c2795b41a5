/*
 * Performs an HTTP GET on a single background thread and delivers a VidsrcInfoResult on the
 * activity's UI thread. fetch maps the status or any exception to a result, and shutdown stops the
 * worker.
 */
package com.example.vidsrc

import android.app.Activity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VidsrcInfoClient {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun check(activity: Activity, url: String, onResult: (VidsrcInfoResult) -> Unit) {
        executor.execute {
            val result = fetch(url)
            activity.runOnUiThread {
                // Skip the callback once the activity is going away
                if (!activity.isFinishing && !activity.isDestroyed) {
                    onResult(result)
                }
            }
        }
    }

    fun shutdown() {
        // Interrupts a running fetch and drops any queued ones.
        executor.shutdownNow()
    }

    private fun fetch(url: String): VidsrcInfoResult {
        var connection: HttpURLConnection? = null

        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")

            // Reading responseCode performs the request; any status other than 404 and 2xx, such
            // as 301 or 500, becomes an Error carrying the code.
            when (val status = connection.responseCode) {
                404 -> VidsrcInfoResult.NotFound
                in 200..299 -> {
                    val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    VidsrcInfo.parse(body)
                }
                else -> VidsrcInfoResult.Error("Erro HTTP $status ao contactar o VidSrc")
            }
        } catch (_: IOException) {
            VidsrcInfoResult.Error("Sem ligação ao VidSrc. Verifica a rede.")
        } catch (_: Exception) {
            // Exceptions other than IOException end here, such as a non-HTTP URL failing the
            // HttpURLConnection cast.
            VidsrcInfoResult.Error("Resposta inválida do VidSrc")
        } finally {
            // Runs on every path, including the 404 and error branches.
            connection?.disconnect()
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 4000
        const val READ_TIMEOUT_MS = 6000
    }
}
