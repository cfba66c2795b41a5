package com.example.vidsrc

import org.json.JSONObject

/**
 * Cliente da API pública do VidSrc: [base]/info/movie/[id].json
 * (ou /info/tv/[id]/[season]/[episode].json).
 */
object VidsrcInfo {

    /** Monta a URL de informações para filme ou série. */
    fun url(baseUrl: String, target: PlaybackTarget): String {
        return if (target.isTv) {
            val s = target.season ?: 1
            val e = target.episode ?: 1
            "$baseUrl/info/tv/${target.id}/$s/$e.json"
        } else {
            "$baseUrl/info/movie/${target.id}.json"
        }
    }

    /** Interpreta a resposta JSON da API. */
    fun parse(json: String): VidsrcInfoResult {
        val obj = JSONObject(json)
        val status = obj.optInt("status_code", 200)
        if (status == 404) return VidsrcInfoResult.NotFound
        if (status !in 200..299) return VidsrcInfoResult.Error("Resposta inválida do VidSrc")
        // Usa title e, se vazio, show_title.
        val name = obj.optString("title").takeIf { it.isNotBlank() }
            ?: obj.optString("show_title")
        val quality = obj.optString("quality").takeIf { it.isNotBlank() }
        return VidsrcInfoResult.Available(
            VidsrcAvailability(quality = quality, title = name.takeIf { it.isNotBlank() })
        )
    }
}
