package com.example.vidsrc

/** Metadata do título. */
data class TitleDetail(
    val imdbId: String,
    val title: String,
    val year: String?,
    val type: String,
    val genre: String?,
    val imdbRating: String?,
    val plot: String?,
    val poster: String?,
    val totalSeasons: Int?,
)
