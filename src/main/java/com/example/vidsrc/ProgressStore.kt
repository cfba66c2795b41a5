package com.example.vidsrc

import android.content.Context
import java.util.Locale

/**
 * Remembers how far the user got watching each title, keyed by the target's
 * progress key.
 */
class ProgressStore(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Last known position in seconds, or 0 if there is nothing to resume. */
    fun position(target: PlaybackTarget): Double =
        prefs.getFloat(key(target), 0f).toDouble()

    /** Last known total duration in seconds, or 0 if unknown. */
    fun duration(target: PlaybackTarget): Double =
        prefs.getFloat(durationKey(target), 0f).toDouble()

    /**
     * Record playback state. Positions near the start and near the end are
     * not saved.
     */
    fun save(target: PlaybackTarget, position: Double, duration: Double) {
        // Without a known duration nothing is stored.
        if (duration <= 0) return
        if (position < MIN_RESUME_SECONDS) return
        // For a 3000-second title, positions above 2980 aren't saved. Skipped saves leave any
        // earlier stored position untouched.
        if (position > duration - END_OF_TITLE_SECONDS) return
        // Stored as floats. All three keys share the target's progressKey, and clear() removes
        // them together.
        prefs.edit()
            .putFloat(key(target), position.toFloat())
            .putFloat(durationKey(target), duration.toFloat())
            .putLong(updatedKey(target), System.currentTimeMillis())
            .apply()
    }

    fun clear(target: PlaybackTarget) {
        prefs.edit()
            .remove(key(target))
            .remove(durationKey(target))
            .remove(updatedKey(target))
            .apply()
    }

    /** Human label for a bookmark row: "23:04 / 51:30" or just the time. */
    fun describe(target: PlaybackTarget): String? {
        val position = position(target)
        // Uses the same 5-second threshold as save, so a short stored position gives no label.
        if (position < MIN_RESUME_SECONDS) return null
        val duration = duration(target)
        return if (duration > 0) {
            "${formatTime(position)} / ${formatTime(duration)}"
        } else {
            formatTime(position)
        }
    }

    private fun key(target: PlaybackTarget) = "pos:${target.progressKey()}"
    private fun durationKey(target: PlaybackTarget) = "dur:${target.progressKey()}"
    private fun updatedKey(target: PlaybackTarget) = "at:${target.progressKey()}"

    companion object {
        private const val PREFS = "vidsrc_progress"

        // Below this there's nothing worth resuming; within the end threshold
        // the position is not saved.
        private const val MIN_RESUME_SECONDS = 5.0
        private const val END_OF_TITLE_SECONDS = 20.0

        fun formatTime(seconds: Double): String {
            // Truncates to whole seconds and clamps negatives to 0. For example, 3090.7 gives
            // "51:30" and 3725 gives "1:02:05".
            val total = seconds.toInt().coerceAtLeast(0)
            val h = total / 3600
            val m = (total % 3600) / 60
            val s = total % 60
            return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
            else String.format(Locale.US, "%02d:%02d", m, s)
        }
    }
}
