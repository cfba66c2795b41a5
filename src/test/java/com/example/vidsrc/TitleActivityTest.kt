/*
 * Opens TitleActivity for a film and a series and checks what reaches the screen: details, player
 * availability, saved progress and the intents that start PlayerActivity. Availability and
 * episodes arrive asynchronously, so each test waits for a known text with await before it
 * inspects the views.
 */
package com.example.vidsrc

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TitleActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so the availability lookup has a configured HTTPS domain to query.
     */
    @Before
    fun pointAtTheInfoStandIn() = VidsrcConfigStore.save(app, VidsrcConfig("https://localhost:8443"))

    private fun open(id: String): TitleActivity {
        val intent = Intent(app, TitleActivity::class.java).putExtra(TitleActivity.EXTRA_ID, id)
        return Robolectric.buildActivity(TitleActivity::class.java, intent).setup().get()
    }

    private fun texts(activity: TitleActivity) = views<TextView>(activity.window.decorView).map { it.text.toString() }

    private fun awaitText(activity: TitleActivity, text: String) = await { text in texts(activity) }

    @Test
    fun filmShowsDetailsAvailabilityAndResumeAndPlays() {
        val film = PlaybackTarget(PlaybackTarget.TYPE_MOVIE, "tt0076759")
        // Progress is saved before the screen opens, so the play button reads it on load: 1384 of
        // 3090 s gives 23:04 / 51:30.
        ProgressStore(app).save(film, 1384.0, 3090.0)
        val activity = open("tt0076759")
        // This line appears last, so the other texts are checked only after it shows up.
        awaitText(activity, "Disponível no player · 1080p · Star Wars")
        val shown = texts(activity)
        listOf("Star Wars", "1977 · Filme · Action, Adventure, Fantasy", "IMDb 8.6", "Ver  (23:04 / 51:30)")
            .forEach { assertTrue(it, it in shown) }
        assertTrue(shown.any { it.startsWith("Luke Skywalker") })

        // The play label holds two spaces before the progress in brackets; clicking it must start
        // PlayerActivity with the title id.
        views<Button>(activity.window.decorView).single { it.text.startsWith("Ver") }.performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("tt0076759", player.getStringExtra("id"))
    }

    @Test
    fun availabilityNotFoundAndWithoutDomain() {
        awaitText(open("tt0117628"), "Não disponível no player")
        // With the domain removed, the screen shows a prompt to set it instead of a lookup result.
        VidsrcConfigStore.reset(app)
        awaitText(open("tt0117628"), "Define o domínio do player nas Definições para ver a disponibilidade.")
    }

    @Test
    fun seriesListsTheChosenSeasonsEpisodesWithTheirProgress() {
        // Progress for season 2, episode 2: 600 of 3000 s, shown as 10:00 / 50:00.
        ProgressStore(app).save(PlaybackTarget(PlaybackTarget.TYPE_TV, "tt5753856", 2, 2), 600.0, 3000.0)
        val activity = open("tt5753856")
        awaitText(activity, "Disponível no player · 720p · Dark Star Chronicles")
        // Before a season is picked, the only buttons are the season buttons.
        val seasons = views<Button>(activity.window.decorView).map { it.text.toString() }
        assertEquals(listOf("Temporada 1", "Temporada 2"), seasons)

        // Index 1 is Temporada 2; its episodes load after the click.
        views<Button>(activity.window.decorView)[1].performClick()
        awaitText(activity, "2. Dark Matter  (10:00 / 50:00)")
        assertTrue("1. Beginnings and Endings" in texts(activity))
        // Only the chosen season's episodes are listed, so this title must be absent.
        assertTrue("1. Secrets" !in texts(activity))

        // Episode rows are clickable text views; the started intent carries the season and episode
        // numbers as ints.
        views<TextView>(activity.window.decorView).single { it.text.startsWith("2. Dark Matter") }.performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(2, player.getIntExtra("season", 0))
        assertEquals(2, player.getIntExtra("episode", 0))
    }
}
