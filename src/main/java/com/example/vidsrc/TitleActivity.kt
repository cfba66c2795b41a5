/*
 * Shows one title by the IMDb id in its intent. It fills the header from OmdbClient's details,
 * then asks VidsrcInfoClient whether the player's site has the title. A film gets a single play
 * button, and a series gets one button per season; each season button loads that season's episodes
 * as rows below the header. Each play button and episode row is registered in resumeLabels with
 * its target and bare label. showResume can then append ProgressStore's description, and onResume
 * refreshes them all after PlayerActivity returns.
 */
package com.example.vidsrc

import android.app.Activity
import android.os.Bundle
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** One title: OMDb's details, its availability on the player's site, and a film's play button or a series' episodes. */
class TitleActivity : Activity() {

    /**
     * Both clients are shut down in onDestroy.
     */
    private val omdb = OmdbClient(BuildConfig.OMDB_API_KEY)
    private val info = VidsrcInfoClient()
    private lateinit var progress: ProgressStore
    /**
     * Empty when the extra is missing.
     */
    private lateinit var id: String

    private lateinit var poster: ImageView
    private lateinit var title: TextView
    private lateinit var meta: TextView
    private lateinit var rating: TextView
    private lateinit var availability: TextView
    private lateinit var status: TextView
    private lateinit var plot: TextView
    private lateinit var actions: LinearLayout
    private lateinit var episodes: LinearLayout

    /** Views whose label carries a target's resume position, with the label without it. */
    private val resumeLabels = HashMap<TextView, Pair<PlaybackTarget, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        id = intent.getStringExtra(EXTRA_ID).orEmpty()
        progress = ProgressStore(this)
        poster = posterView()
        title = text(28f)
        meta = text(16f, Palette.MUTED)
        rating = text(16f, Palette.ACCENT)
        availability = text(16f, Palette.MUTED)
        status = text(16f, Palette.MUTED).apply { text = "A carregar..." }
        plot = text(16f)
        actions = LinearLayout(this)
        episodes = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), 0, 0, 0)
            listOf(title, meta, rating, availability, status).forEach(::addView)
            addView(HorizontalScrollView(context).apply { addView(actions) })
            addView(plot)
        }
        val header = LinearLayout(this).apply {
            addView(poster, LinearLayout.LayoutParams(dp(160), dp(240)))
            addView(column)
        }
        setContentView(ScrollView(this).apply {
            setBackgroundColor(Palette.BG)
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(32), dp(24), dp(32), dp(24))
                addView(header)
                addView(episodes)
            })
        })
        // The reply either fills the screen or puts the error on the status line.
        omdb.detail(this, id) { result ->
            if (result is OmdbResult.Success) show(result.value) else status.showError(result)
        }
    }

    override fun onResume() {
        super.onResume()
        // Progress may have changed while PlayerActivity was in front, so every registered label
        // is rebuilt.
        resumeLabels.keys.forEach(::showResume)
    }

    override fun onDestroy() {
        omdb.shutdown()
        info.shutdown()
        super.onDestroy()
    }

    private fun show(detail: TitleDetail) {
        status.text = ""
        title.text = detail.title
        // Null parts are dropped. Example: a series with "N/A" genre reads "2017–2020 · Série".
        meta.text = listOfNotNull(detail.year, Omdb.typeLabel(detail.type), detail.genre).joinToString(" · ")
        rating.text = detail.imdbRating?.let { "IMDb $it" }.orEmpty()
        plot.text = detail.plot.orEmpty()
        PosterLoader.load(this, poster, detail.poster)
        // Any type other than "series" is treated as a film.
        val series = detail.type == "series"
        // This target carries no season or episode; for a series it serves only the availability
        // check.
        val target = PlaybackTarget(if (series) PlaybackTarget.TYPE_TV else PlaybackTarget.TYPE_MOVIE, id)
        checkAvailability(target)
        if (series) {
            // A null totalSeasons adds no season buttons; 3 adds "Temporada 1" to "Temporada 3".
            for (season in 1..(detail.totalSeasons ?: 0)) actions.addView(button("Temporada $season") { loadSeason(season) })
        } else {
            val play = button("Ver", primary = true) { play(target) }
            // Registered before showResume, whose getValue requires an entry.
            resumeLabels[play] = target to "Ver"
            showResume(play)
            actions.addView(play)
        }
    }

    private fun checkAvailability(target: PlaybackTarget) {
        val config = VidsrcConfigStore.load(this)
        // No request is sent without a valid domain.
        if (!config.isValid()) {
            availability.text = "Define o domínio do player nas Definições para ver a disponibilidade."
            return
        }
        availability.text = "A verificar disponibilidade..."
        // The reply colours the line, accent only when available and error otherwise.
        info.check(this, VidsrcInfo.url(config.baseUrl, target)) { result ->
            availability.setTextColor(if (result is VidsrcInfoResult.Available) Palette.ACCENT else Palette.ERROR)
            availability.text = when (result) {
                is VidsrcInfoResult.Available ->
                    listOfNotNull("Disponível no player", result.value.quality, result.value.title).joinToString(" · ")
                is VidsrcInfoResult.NotFound -> "Não disponível no player"
                is VidsrcInfoResult.Error -> result.message
            }
        }
    }

    /**
     * Each loaded season replaces the episode rows; a failed load leaves the previous rows in
     * place.
     */
    private fun loadSeason(season: Int) {
        status.setTextColor(Palette.MUTED)
        status.text = "A carregar a temporada $season..."
        omdb.season(this, id, season) { result ->
            if (result !is OmdbResult.Success) {
                status.showError(result)
                return@season
            }
            status.text = ""
            // Map entries go first, so onResume never rebuilds detached rows.
            for (i in 0 until episodes.childCount) resumeLabels.remove(episodes.getChildAt(i))
            episodes.removeAllViews()
            for (episode in result.value.episodes) {
                val target = PlaybackTarget(PlaybackTarget.TYPE_TV, id, season, episode.number)
                val row = text(18f).apply {
                    setPadding(dp(16), dp(12), dp(16), dp(12))
                    dpadFocusable()
                    setOnClickListener { play(target) }
                }
                // An untitled episode falls back to its number. Example: Episode(3, null) reads
                // "3. Episódio 3".
                resumeLabels[row] = target to "${episode.number}. ${episode.title ?: "Episódio ${episode.number}"}"
                showResume(row)
                episodes.addView(row)
            }
        }
    }

    /**
     * The view must be registered. Example: with a description the text becomes "Ver  (…)", two
     * spaces then the description in brackets; with none it stays "Ver".
     */
    private fun showResume(view: TextView) {
        val (target, label) = resumeLabels.getValue(view)
        view.text = progress.describe(target)?.let { "$label  ($it)" } ?: label
    }

    private fun play(target: PlaybackTarget) = startActivity(PlayerActivity.intent(this, target))

    companion object {
        const val EXTRA_ID = "imdb_id"
    }
}
