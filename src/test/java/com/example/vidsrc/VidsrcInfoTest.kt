/*
 * Checks VidsrcInfo.parse on JSON bodies; parse needs no Android context, so plain JUnit runs it.
 */
package com.example.vidsrc

import org.junit.Assert.assertEquals
import org.junit.Test

class VidsrcInfoTest {

    @Test
    fun parseReadsTitleOrShowTitle() {
        // An empty title falls back to show_title.
        assertEquals(
            VidsrcInfoResult.Available(VidsrcAvailability("1080p", "Dark")),
            VidsrcInfo.parse("""{"title":"","show_title":"Dark","quality":"1080p"}"""),
        )
        // Empty strings become null fields rather than empty text.
        assertEquals(
            VidsrcInfoResult.Available(VidsrcAvailability(null, null)),
            VidsrcInfo.parse("""{"title":"","quality":""}"""),
        )
    }

    @Test
    fun parseStatusCodes() {
        // Status 404 maps to NotFound, while any other status code becomes an Error with a fixed
        // message.
        assertEquals(VidsrcInfoResult.NotFound, VidsrcInfo.parse("""{"status_code":404}"""))
        assertEquals(VidsrcInfoResult.Error("Resposta inválida do VidSrc"), VidsrcInfo.parse("""{"status_code":500}"""))
    }
}
