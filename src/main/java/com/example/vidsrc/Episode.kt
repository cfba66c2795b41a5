/*
 * Holds an episode's number and optional title; parseSeason builds these from season JSON.
 */
package com.example.vidsrc

data class Episode(val number: Int, val title: String?)
