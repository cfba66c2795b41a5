/*
 * Builds a search screen in code, with a query field, a film/series choice, search and settings
 * buttons, a status line and a results list. A search resets the paging counters, bumps the
 * generation and calls loadPage. loadPage asks OmdbClient for the next page and keeps only items
 * of the chosen kind. It also updates the received and total counts that decide whether the
 * adapter adds a trailing "Mais resultados..." row. Replies from an older generation are dropped,
 * so a new query or kind never mixes pages. The settings dialog edits the stored VidsrcConfig, and
 * a result row opens TitleActivity with its IMDb id.
 */
package com.example.vidsrc

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

/** The launcher screen: searches OMDb for films or series and opens a result's title screen. */
class MainActivity : Activity() {

    /**
     * Owned by this activity and shut down in onDestroy.
     */
    private val omdb = OmdbClient(BuildConfig.OMDB_API_KEY)
    /**
     * The adapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private val results = ArrayList<SearchItem>()
    private val adapter = ResultsAdapter()
    private lateinit var query: EditText
    private lateinit var kinds: RadioGroup
    private lateinit var status: TextView

    /**
     * The last non-blank, trimmed query; a kind change re-runs the search only once this is set.
     */
    private var search = ""
    /** Bumped by each new search, so replies to an older one are dropped. */
    private var generation = 0
    /**
     * True from a request until its reply; the more row ignores clicks meanwhile, so the same page
     * is not asked for twice.
     */
    private var loading = false
    /**
     * Pages fetched for the current search; the next request asks for pages + 1, so the first is
     * page 1.
     */
    private var pages = 0
    /**
     * Counts every item OMDb returned, including those filtered out by kind. hasMore therefore
     * compares against OMDb's own total. Example: total 12 and a first page of 10 with 2 series
     * gives received 10, 8 films shown, and a more row.
     */
    private var received = 0
    /**
     * Replaced by each successful reply; 0 before the first one, so no more row is shown.
     */
    private var total = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The IME search action runs search(); returning true consumes the action.
        query = EditText(this).apply {
            hint = "Procurar filmes e séries"
            setTextColor(Palette.INK)
            setHintTextColor(Palette.MUTED)
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, _, _ -> search(); true }
            dpadFocusable()
        }
        kinds = RadioGroup(this).apply {
            orientation = RadioGroup.HORIZONTAL
            addView(radio(R.id.radio_movie, "Filmes"))
            addView(radio(R.id.radio_tv, "Séries"))
            check(R.id.radio_movie)
            // Re-runs the search from page 1, reading the field again. Kind is applied only as a
            // filter in loadPage, not sent to OMDb.
            setOnCheckedChangeListener { _, _ -> if (search.isNotEmpty()) search() }
        }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            // Zero width with weight 1 gives the query field all width the other views leave.
            addView(query, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(kinds)
            addView(button("Procurar") { search() })
            addView(button("Definições") { openSettings() })
        }
        status = text(16f, Palette.MUTED).apply { setPadding(0, dp(8), 0, dp(8)) }
        val list = ListView(this).apply {
            adapter = this@MainActivity.adapter
            itemsCanFocus = true
            divider = null
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Palette.BG)
            setPadding(dp(32), dp(24), dp(32), 0)
            addView(bar)
            addView(status)
            // Zero height with weight 1 makes the list fill the space below the bar and status
            // line.
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
    }

    override fun onDestroy() {
        omdb.shutdown()
        super.onDestroy()
    }

    private fun radio(id: Int, label: String) = RadioButton(this).apply {
        this.id = id
        text = label
        setTextColor(Palette.INK)
        dpadFocusable()
    }

    /**
     * True while OMDb has reported more results than have arrived. A failed request leaves both
     * counts as they were.
     */
    private fun hasMore() = received < total

    /**
     * A blank query returns before anything is reset, so the previous results stay on screen.
     * Bumping generation makes any reply still in flight be ignored.
     */
    private fun search() {
        search = query.text.toString().trim()
        if (search.isEmpty()) return
        generation++
        results.clear()
        pages = 0
        received = 0
        total = 0
        // Notified before the request, so the list empties and the more row disappears at once.
        adapter.notifyDataSetChanged()
        loadPage()
    }

    private fun loadPage() {
        // Captured now and compared when the reply arrives.
        val asked = generation
        // The kind is read when the request is sent, and that value filters the reply.
        val type = if (kinds.checkedRadioButtonId == R.id.radio_tv) "series" else "movie"
        loading = true
        status.setTextColor(Palette.MUTED)
        status.text = "A procurar..."
        // The callback is checked against the captured generation before it touches any state.
        omdb.search(this, search, pages + 1) { result ->
            if (asked != generation) return@search
            loading = false
            // On failure the counters stay put, so a visible more row retries the same page.
            if (result !is OmdbResult.Success) {
                status.showError(result)
                return@search
            }
            // Incremented only on success, so the next request follows the last page that arrived.
            pages++
            received += result.value.receivedCount
            total = result.value.totalResults
            // Only items whose type matches the chosen kind are kept; OmdbTest shows games are
            // already dropped by the parser.
            results += result.value.items.filter { it.type == type }
            adapter.notifyDataSetChanged()
            // The "no results" text appears only when nothing matched and nothing more can be
            // fetched. Example: a reply with total 0. A page holding only the other kind while
            // more remain leaves the status blank.
            status.text = if (results.isEmpty() && !hasMore()) "Sem resultados para \"$search\"." else ""
        }
    }

    /**
     * Opens a dialog prefilled from the stored config; nothing is stored until a button is
     * pressed.
     */
    private fun openSettings() {
        val config = VidsrcConfigStore.load(this)
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(8), dp(24), 0)
        }
        // Adds a label and then its field to the form, so the order of field() calls is the
        // on-screen order.
        fun field(label: String, value: String) = EditText(this).apply {
            setText(value)
            isSingleLine = true
            dpadFocusable()
            form.addView(text(14f, Palette.MUTED).apply { text = label })
            form.addView(this)
        }
        val domain = field("Domínio (https://...)", config.baseUrl)
        val moviePath = field("Caminho dos filmes", config.moviePath)
        val tvPath = field("Caminho das séries", config.tvPath)
        AlertDialog.Builder(this)
            .setTitle("Definições do player")
            .setView(form)
            .setPositiveButton("Guardar") { _, _ ->
                val edited = VidsrcConfig(domain.text.toString(), moviePath.text.toString(), tvPath.text.toString())
                if (edited.normalized().isValid()) {
                    VidsrcConfigStore.save(this, edited)
                    toast("Definições guardadas")
                } else {
                    toast("Domínio inválido: indica um endereço https://")
                }
            }
            .setNeutralButton("Repor") { _, _ ->
                VidsrcConfigStore.reset(this)
                // "Repor" ignores the fields; MainActivityTest shows the store then loads
                // VidsrcConfig().
                toast("Definições repostas")
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Only the IMDb id is passed; TitleActivity fetches everything else itself.
     */
    private fun open(item: SearchItem) =
        startActivity(Intent(this, TitleActivity::class.java).putExtra(TitleActivity.EXTRA_ID, item.imdbId))

    /** The results, then a last row asking for the next page while OMDb has more. */
    private inner class ResultsAdapter : BaseAdapter() {
        // One extra row while hasMore(). Example: 8 results and more available gives 9 rows, with
        // index 8 as the more row.
        override fun getCount() = results.size + if (hasMore()) 1 else 0
        override fun getItem(position: Int): Any? = results.getOrNull(position)
        override fun getItemId(position: Int) = position.toLong()
        // Two view types keep recycled result rows and more rows apart, which the cast and reuse
        // below rely on.
        override fun getViewTypeCount() = 2
        override fun getItemViewType(position: Int) = if (position < results.size) 0 else 1

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            if (position < results.size) {
                // Every returned row is bound, so its item is set before it can be clicked.
                return (convertView as? ResultRow ?: ResultRow()).apply { bind(results[position]) }
            }
            // A recycled more row already carries its click listener.
            return convertView ?: text(18f, Palette.ACCENT).apply {
                text = "Mais resultados..."
                setPadding(dp(16), dp(16), dp(16), dp(16))
                dpadFocusable()
                // Clicks are ignored while a page is loading.
                setOnClickListener { if (!loading) loadPage() }
            }
        }
    }

    /**
     * Reused across positions by the adapter; the click listener set once in init opens whichever
     * item was bound last.
     */
    private inner class ResultRow : LinearLayout(this@MainActivity) {
        private val poster = posterView()
        private val title = text(20f)
        private val meta = text(16f, Palette.MUTED)
        private lateinit var item: SearchItem

        init {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(8), dp(8), dp(8), dp(8))
            addView(poster, LayoutParams(dp(60), dp(90)))
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                setPadding(dp(16), 0, 0, 0)
                addView(title)
                addView(meta)
            })
            dpadFocusable()
            setOnClickListener { open(item) }
        }

        fun bind(item: SearchItem) {
            this.item = item
            title.text = item.title
            // Meta reads like "1977 · Filme", as MainActivityTest expects.
            meta.text = "${item.year} · ${Omdb.typeLabel(item.type)}"
            PosterLoader.load(this@MainActivity, poster, item.poster)
        }
    }
}
