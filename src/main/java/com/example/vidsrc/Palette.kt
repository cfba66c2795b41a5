/*
 * Holds fixed ARGB colour ints, each parsed once from a hex string when the object is first
 * accessed.
 */
package com.example.vidsrc

import android.graphics.Color

/** The app's colour palette. */
object Palette {
    val BG = Color.parseColor("#121212")
    val SURFACE = Color.parseColor("#1F1F1F")
    val INK = Color.parseColor("#FFFFFF")
    val MUTED = Color.parseColor("#B3B3B3")
    val ACCENT = Color.parseColor("#F5C518")
    val ON_ACCENT = Color.parseColor("#000000")
    val ERROR = Color.parseColor("#FF6B6B")
}
