/*
 * Robolectric tests that drive MainActivity through its views, found by text or id, and read list
 * rows as their texts joined by " | ". They expect fixed OMDb answers for the queries used; "star"
 * gives eight films and a more row on the first page.
 */
package com.example.vidsrc

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A fresh activity per test, since JUnit makes a new instance for each test method.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val root = activity.window.decorView

    /**
     * Waits until the status no longer reads "A procurar...", so the reply has been applied.
     */
    private fun search(query: String) {
        views<EditText>(root).single().setText(query)
        views<Button>(root).first { it.text == "Procurar" }.performClick()
        await { views<TextView>(root).none { it.text == "A procurar..." } }
    }

    private fun rows(): List<String> {
        val list = views<ListView>(root).single()
        // A null convertView makes fresh rows, and each row becomes its texts joined by " | ".
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .map { row -> views<TextView>(row).joinToString(" | ") { it.text } }
    }

    @Test
    fun searchListsTheChosenKindPageByPageAndOpensATitle() {
        search("star")
        // Nine rows: eight films plus the more row.
        assertEquals(9, rows().size)
        assertEquals("Star Wars | 1977 · Filme", rows().first())
        assertEquals("Mais resultados...", rows().last())

        val list = views<ListView>(root).single()
        // Index 8 is the more row; clicking it loads page 2, and the wait ends once nine results
        // remain with no more row.
        list.adapter.getView(8, null, list).performClick()
        await { rows().size == 9 && rows().last() != "Mais resultados..." }
        assertEquals("Star Trek IV: The Voyage Home | 1986 · Filme", rows().last())

        // Switching to series re-runs "star" from page 1, keeping only series.
        views<RadioButton>(root).first { it.id == R.id.radio_tv }.performClick()
        await { rows() == listOf("Dark Star Chronicles | 2017–2020 · Série", "Mais resultados...") }

        list.adapter.getView(0, null, list).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(TitleActivity::class.java.name, opened.component!!.className)
        assertEquals("tt5753856", opened.getStringExtra(TitleActivity.EXTRA_ID))
    }

    @Test
    fun statusLineShowsNoResultsAndInvalidKey() {
        search("zzz")
        assertEquals(emptyList<String>(), rows())
        // single() fails unless exactly one view shows the no-results text.
        views<TextView>(root).single { it.text == "Sem resultados para \"zzz\"." }

        var result: OmdbResult<SearchPage>? = null
        // A separate client with a wrong key checks that OMDb's key error maps to InvalidKey.
        OmdbClient("wrong-key").search(activity, "star", 1) { result = it }
        await { result != null }
        assertEquals(OmdbResult.InvalidKey, result)
    }

    @Test
    fun settingsRefuseHttpThenSaveAndReset() {
        // The first EditText is the domain, because openSettings creates it first.
        fun settings(domain: String, button: Int) {
            views<Button>(root).first { it.text == "Definições" }.performClick()
            val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
            views<EditText>(dialog.window!!.decorView).first().setText(domain)
            dialog.getButton(button).performClick()
            ShadowLooper.idleMainLooper()
        }
        settings("http://localhost:8443", DialogInterface.BUTTON_POSITIVE)
        assertEquals("Domínio inválido: indica um endereço https://", ShadowToast.getTextOfLatestToast())
        // The refused http domain leaves the store at its empty default.
        assertEquals("", VidsrcConfigStore.load(activity).baseUrl)

        settings(" https://localhost:8443 ", DialogInterface.BUTTON_POSITIVE)
        // The surrounding spaces do not survive into the stored config.
        assertEquals(VidsrcConfig("https://localhost:8443"), VidsrcConfigStore.load(activity))

        settings("https://other.test", DialogInterface.BUTTON_NEUTRAL)
        // The neutral button resets to defaults whatever domain was typed.
        assertEquals(VidsrcConfig(), VidsrcConfigStore.load(activity))
    }
}
