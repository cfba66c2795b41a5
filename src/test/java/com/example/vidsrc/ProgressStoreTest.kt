/*
 * Checks ProgressStore on a Robolectric application context: which saves it keeps, how it
 * describes a stored position, and how formatTime turns seconds into clock text.
 */
package com.example.vidsrc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgressStoreTest {

    private val store = ProgressStore(RuntimeEnvironment.getApplication())
    private val target = PlaybackTarget(PlaybackTarget.TYPE_TV, "tt2", 1, 2)

    @Test
    fun saveSkipsStartEndAndUnknownDuration() {
        // A save 4 s into the episode and a save with a zero duration are both dropped, so the
        // position stays 0.
        store.save(target, 4.0, 3000.0)
        store.save(target, 100.0, 0.0)
        assertEquals(0.0, store.position(target), 0.0)
        store.save(target, 1384.0, 3090.0)
        // 3075 of 3090 s is near the end and is not kept, so 1384 remains.
        store.save(target, 3075.0, 3090.0)
        assertEquals(1384.0, store.position(target), 0.0)
        // 1384 s is 23 min 4 s and 3090 s is 51 min 30 s.
        assertEquals("23:04 / 51:30", store.describe(target))
        store.clear(target)
        assertNull(store.describe(target))
    }

    @Test
    fun formatTime() {
        // The fraction is dropped, hours appear only when needed (3725 s is 1 h 2 min 5 s), and
        // negative input shows as zero.
        assertEquals("51:30", ProgressStore.formatTime(3090.7))
        assertEquals("1:02:05", ProgressStore.formatTime(3725.0))
        assertEquals("00:00", ProgressStore.formatTime(-3.0))
    }
}
