/*
 * Test helpers for the activity tests: await drains the main looper until a condition holds, and
 * views/allViews walk a view tree so tests can find widgets by type.
 */
package com.example.vidsrc

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [done] holds, while the app's clients talk to the stand-ins in stubs/. */
fun await(done: () -> Boolean) {
    // 200 rounds with 25 ms sleeps gives about five seconds before the test fails.
    repeat(200) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

/** The views of type [T] under [root], in layout order. */
inline fun <reified T : View> views(root: View): List<T> = allViews(root).filterIsInstance<T>()

/**
 * Pre-order walk, so each parent comes before its children.
 */
fun allViews(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())
