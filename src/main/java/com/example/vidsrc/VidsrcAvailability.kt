package com.example.vidsrc

/**
 * Resultado da checagem de disponibilidade na API pública.
 *
 * @property quality qualidade reportada, se houver.
 * @property title título conforme o VidSrc, se houver.
 */
data class VidsrcAvailability(
    val quality: String?,
    val title: String?,
)
