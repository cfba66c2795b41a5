package com.example.vidsrc

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View

/**
 * Desenha um contorno (cor Palette.INK) ao redor da view quando ela
 * recebe o foco do D-pad / TV remote.
 *
 * Implementacao via [foreground] (StateListDrawable) em vez de background,
 * para nao substituir o background proprio da view.
 *
 * Cada chamada cria e aplica um novo StateListDrawable.
 */
fun View.dpadFocusable() {
    isFocusable = true
    val density = resources.displayMetrics.density
    val selector = StateListDrawable().apply {
        // 3dp in whole pixels; at density 2.0 this is 6px.
        val stroke = (3f * density).toInt()
        addState(
            intArrayOf(android.R.attr.state_focused),
            GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(stroke, Palette.INK)
                cornerRadius = 8f * density
            }
        )
        // The empty state matches every view state, so it must follow the focused one; the first
        // matching entry wins.
        addState(
            intArrayOf(),
            ColorDrawable(Color.TRANSPARENT)
        )
    }
    foreground = selector
}
