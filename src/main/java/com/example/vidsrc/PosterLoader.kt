package com.example.vidsrc

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads poster images into [ImageView]s.
 *
 *  - [ImageView]s are recycled, so a completed download checks the view is
 *    still showing the same URL before it paints.
 *  - Decoded bitmaps are kept in an LruCache.
 */
object PosterLoader {

    private const val TAG = "PosterLoader"
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS = 15_000

    /**
     * At most three posters download at once.
     */
    private val executor = Executors.newFixedThreadPool(3)

    /**
     * The budget is in bytes, since sizeOf returns byteCount: an eighth of the max heap, e.g. 256
     * MB gives 32 MB.
     */
    private val cache = object : LruCache<String, Bitmap>(
        (Runtime.getRuntime().maxMemory() / 8).toInt()
    ) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    // URL -> callbacks waiting for it, so two rows asking for the same poster
    // don't download it twice.
    private val pending = HashMap<String, MutableList<(Bitmap?) -> Unit>>()

    fun load(activity: Activity, view: ImageView, url: String?) {
        // Tagged before any early return, so an older download for this view no longer matches and
        // won't paint.
        view.tag = url
        // Cleared first so a recycled view never keeps showing its previous poster.
        view.setImageDrawable(null)
        if (url == null) return

        cache.get(url)?.let {
            view.setImageBitmap(it)
            return
        }

        val callback: (Bitmap?) -> Unit = { bitmap ->
            // The view may have been recycled for another poster while
            // downloading, or the activity may be gone. Never paint a stale
            // image.
            if (bitmap != null && !activity.isFinishing && !activity.isDestroyed && view.tag == url) {
                view.setImageBitmap(bitmap)
            }
        }

        val waiting = pending[url]
        if (waiting != null) {
            waiting.add(callback)
            return
        }
        pending[url] = mutableListOf(callback)

        executor.execute {
            val bitmap = download(url)
            activity.runOnUiThread {
                // Failures aren't cached, so a later load retries. Every waiter is still called,
                // with null.
                if (bitmap != null) cache.put(url, bitmap)
                pending.remove(url)?.forEach { it(bitmap) }
            }
        }
    }

    private fun download(url: String): Bitmap? {
        Log.d(TAG, "download $url on ${Thread.currentThread().name}")
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
            }
            // A non-2xx status yields null, and the finally block still disconnects.
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (t: Exception) {
            // A failed poster leaves the view empty; log why.
            Log.w(TAG, "Poster download failed: $url", t)
            null
        } finally {
            connection?.disconnect()
        }
    }
}
