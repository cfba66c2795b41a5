/*
 * Checks how VidsrcConfig cleans its fields and which configurations isValid accepts.
 */
package com.example.vidsrc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VidsrcConfigTest {

    @Test
    fun normalizedFillsAndPrefixesPaths() {
        // The base URL is trimmed, a missing leading slash is added, and a blank TV path falls
        // back to /embed/tv.
        val config = VidsrcConfig(" https://example.test ", "embed/film", "  ").normalized()
        assertEquals(VidsrcConfig("https://example.test", "/embed/film", "/embed/tv"), config)
    }

    @Test
    fun isValidNeedsHttpsHostAndPlainPaths() {
        assertTrue(VidsrcConfig("https://example.test").isValid())
        // The default config has no base URL and is rejected.
        assertFalse(VidsrcConfig().isValid())
        assertFalse(VidsrcConfig("http://example.test").isValid())
        // Paths with spaces, or without a leading slash, fail isValid even though normalized would
        // add the slash.
        assertFalse(VidsrcConfig("https://example.test", moviePath = "/embed movie").isValid())
        assertFalse(VidsrcConfig("https://example.test", tvPath = "embed/tv").isValid())
    }
}
