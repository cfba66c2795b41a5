/*
 * One OMDb search hit; OmdbTest shows an "N/A" poster arrives as null.
 */
package com.example.vidsrc

data class SearchItem(
    val imdbId: String,
    val title: String,
    val year: String,
    val type: String,
    val poster: String?,
)
