/*
 * Pins the exact embed URLs that PlaybackTarget.url builds from a VidsrcConfig.
 */
package com.example.vidsrc

import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackTargetTest {

    private val config = VidsrcConfig("https://example.test")

    @Test
    fun movieResumesOnlyPastTheThreshold() {
        val movie = PlaybackTarget(PlaybackTarget.TYPE_MOVIE, "tt1")
        // A position of 5 adds no startAt; 6 does.
        assertEquals("https://example.test/embed/movie/tt1?autoplay=1&ds_lang=por,pob,eng", movie.url(config, 5))
        assertEquals("https://example.test/embed/movie/tt1?autoplay=1&ds_lang=por,pob,eng&startAt=6", movie.url(config, 6))
    }

    @Test
    fun tvAddsAutonextAndDefaultsToFirstEpisode() {
        val tv = PlaybackTarget(PlaybackTarget.TYPE_TV, "tt2")
        // A series target without season or episode plays 1/1 and adds autonext=1.
        assertEquals("https://example.test/embed/tv/tt2/1/1?autoplay=1&ds_lang=por,pob,eng&autonext=1", tv.url(config))
    }

    @Test
    fun baseWithQueryGetsAmpersand() {
        val movie = PlaybackTarget(PlaybackTarget.TYPE_MOVIE, "tt1")
        // The id goes after the configured path, and query parameters join with & when the path
        // already has a query.
        assertEquals(
            "https://example.test/e?x=1/tt1&autoplay=1&ds_lang=por,pob,eng",
            movie.url(VidsrcConfig("https://example.test", "/e?x=1")),
        )
    }
}
