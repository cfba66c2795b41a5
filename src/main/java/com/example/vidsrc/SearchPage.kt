/*
 * One page of search results; receivedCount defaults to items.size.
 */
package com.example.vidsrc

data class SearchPage(
    val items: List<SearchItem>,
    val totalResults: Int,
    val receivedCount: Int = items.size,
)
