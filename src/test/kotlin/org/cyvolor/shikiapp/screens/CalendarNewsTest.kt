/*
 * Checks that the calendar groups and orders its entries under a fixed time zone, and follows the
 * path from the news list into an article and then its comments.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.ui.test.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.TimeZone
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CalendarNewsTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    @Test
    fun calendar() {
        val zone = TimeZone.getDefault()
        // Times are expected in this zone, such as 12:00 and 18:30. The finally block restores the
        // previous default so that other tests keep the host zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
        try {
            rule.open(Screen.Calendar)
            rule.await("Anime Three")
            // Expected top-to-bottom order is a date header followed by its entries with episode
            // and time. Comparing the tops with their sorted copy proves the layout follows this
            // list.
            val order = listOf("December 18", "Anime Eleven", "Episode 7, 12:00", "Anime Eight", "December 19", "Anime Three", "Episode 5, 18:30")
                .map { rule.onNodeWithText(it, substring = true).getUnclippedBoundsInRoot().top }
            assertEquals(order.sorted(), order)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun newsToDetail() {
        rule.open(Screen.News)
        rule.await("News Three")
        rule.onNodeWithText("News One").performClick()
        rule.await("Big news about Anime One")
        // The comments are reached through the icon with this content description.
        rule.onNodeWithContentDescription("Comments").performClick()
        rule.await("Great news")
    }
}
