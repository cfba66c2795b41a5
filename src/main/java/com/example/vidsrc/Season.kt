/*
 * Pairs a season number with that season's episodes.
 */
package com.example.vidsrc

data class Season(val number: Int, val episodes: List<Episode>)
