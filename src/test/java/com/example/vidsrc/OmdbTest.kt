/*
 * Feeds raw OMDb JSON to Omdb's parsers and checks the mapping: kinds filtered out but counted,
 * error messages mapped, "N/A" turned into null and non-numeric episodes skipped.
 */
package com.example.vidsrc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OmdbTest {

    @Test
    fun searchDropsGamesButCountsThem() {
        // The game is dropped from items yet counted in receivedCount, which MainActivity's paging
        // relies on.
        val json = """{"Response":"True","totalResults":"12","Search":[
            {"Title":"Alien","Year":"1979","imdbID":"tt1","Type":"movie","Poster":"N/A"},
            {"Title":"Alien Game","Year":"2014","imdbID":"tt2","Type":"game","Poster":"p"}]}"""
        val page = (Omdb.parseSearch(json) as OmdbResult.Success).value
        assertEquals(listOf(SearchItem("tt1", "Alien", "1979", "movie", null)), page.items)
        assertEquals(2, page.receivedCount)
        assertEquals(12, page.totalResults)
    }

    @Test
    fun searchErrors() {
        fun error(message: String) = Omdb.parseSearch("""{"Response":"False","Error":"$message"}""")
        // "Movie not found!" is an empty success with total 0, so MainActivity shows its
        // no-results text rather than an error.
        assertEquals(OmdbResult.Success(SearchPage(emptyList(), 0)), error("Movie not found!"))
        assertEquals(OmdbResult.InvalidKey, error("Invalid API key!"))
        assertEquals(OmdbResult.InvalidKey, error("No API key provided."))
        // Other errors keep OMDb's message.
        assertEquals(OmdbResult.Error("Too many results."), error("Too many results."))
    }

    @Test
    fun detailTurnsNaIntoNull() {
        // Each "N/A" field becomes null, and numeric strings such as totalSeasons are parsed.
        val json = """{"Response":"True","imdbID":"tt3","Title":"Dark","Year":"2017–2020","Type":"series",
            "Genre":"N/A","imdbRating":"8.7","Plot":"N/A","Poster":"N/A","totalSeasons":"3"}"""
        val detail = (Omdb.parseDetail(json) as OmdbResult.Success).value
        assertEquals("8.7", detail.imdbRating)
        assertNull(detail.genre)
        assertNull(detail.plot)
        assertEquals(3, detail.totalSeasons)
    }

    @Test
    fun seasonSkipsNonNumericEpisodes() {
        // The "N/A" episode number is skipped, and the "N/A" title becomes null.
        val json = """{"Response":"True","Season":"2","Episodes":[
            {"Title":"One","Episode":"1"},{"Title":"Special","Episode":"N/A"},{"Title":"N/A","Episode":"3"}]}"""
        val season = (Omdb.parseSeason(json) as OmdbResult.Success).value
        assertEquals(Season(2, listOf(Episode(1, "One"), Episode(3, null))), season)
    }
}
