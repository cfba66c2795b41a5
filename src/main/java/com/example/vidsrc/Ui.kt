/*
 * Extension helpers, shared by the screens, that size views in dp, colour them from Palette and
 * make them D-pad focusable.
 */
package com.example.vidsrc

import android.content.Context
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/** Builders for the views that the screens make in code, coloured from [Palette]. */
internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/**
 * Text size is in sp, as TextView.textSize takes it.
 */
internal fun Context.text(size: Float, color: Int = Palette.INK): TextView =
    TextView(this).apply { textSize = size; setTextColor(color) }

/**
 * Primary buttons swap to accent background with ON_ACCENT text; an 8 dp end margin spaces buttons
 * placed in a row.
 */
internal fun Context.button(label: String, primary: Boolean = false, onClick: () -> Unit): Button =
    Button(this).apply {
        text = label
        isAllCaps = false
        setTextColor(if (primary) Palette.ON_ACCENT else Palette.INK)
        setBackgroundColor(if (primary) Palette.ACCENT else Palette.SURFACE)
        setOnClickListener { onClick() }
        layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = dp(8) }
        dpadFocusable()
    }

/** A poster's place, in [Palette.SURFACE] until [PosterLoader] fills it. */
internal fun Context.posterView(): ImageView = ImageView(this).apply {
    scaleType = ImageView.ScaleType.CENTER_CROP
    setBackgroundColor(Palette.SURFACE)
}

/**
 * Always a long toast.
 */
internal fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

/** An OMDb failure on a status line, in [Palette.ERROR]. */
internal fun TextView.showError(result: OmdbResult<*>) {
    // The error colour is set even for Success, which clears the text.
    setTextColor(Palette.ERROR)
    text = when (result) {
        is OmdbResult.InvalidKey -> "Chave da API do OMDb inválida."
        is OmdbResult.Error -> result.message
        is OmdbResult.Success -> ""
    }
}
