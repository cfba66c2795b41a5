package com.example.vidsrc

/**
 * Everything needed to embed one title: which VidSrc URL to build, and the
 * key used to persist the resume position.
 */
data class PlaybackTarget(
    val type: String,
    val id: String,
    val season: Int? = null,
    val episode: Int? = null,
) {
    /**
     * Any type other than TYPE_TV is treated as a movie.
     */
    val isTv: Boolean get() = type == TYPE_TV

    /** Key under which the resume position of this title is stored. */
    fun progressKey(): String =
        if (isTv) "tv:$id:$season:$episode" else "movie:$id"

    /**
     * Builds the provider URL with the playback params.
     * [startAtSeconds] > [MIN_RESUME_SECONDS] resumes a partially-watched title.
     */
    fun url(config: VidsrcConfig, startAtSeconds: Int = 0): String {
        val base = if (isTv) {
            // A missing season or episode falls back to 1.
            config.tvUrl(id, season ?: 1, episode ?: 1)
        } else {
            config.movieUrl(id)
        }
        val params = buildList {
            add("autoplay=1")
            add("ds_lang=$SUBTITLE_LANGS")
            if (isTv) add("autonext=1")
            // Strictly greater: 5 seconds starts from the beginning, while 6 resumes.
            if (startAtSeconds > MIN_RESUME_SECONDS) add("startAt=$startAtSeconds")
        }
        // Appends to an existing query string when the base URL already has one.
        val separator = if (base.contains('?')) '&' else '?'
        return base + separator + params.joinToString("&")
    }

    companion object {
        const val TYPE_MOVIE = "movie"
        const val TYPE_TV = "tv"

        // Subtitle languages passed to the player as ds_lang.
        const val SUBTITLE_LANGS = "por,pob,eng"

        // Don't bother resuming the first few seconds of a title.
        const val MIN_RESUME_SECONDS = 5
    }
}
