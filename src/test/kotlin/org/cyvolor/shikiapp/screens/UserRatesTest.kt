/*
 * Tests a user's rates list. It covers the anime and manga tabs, opening an entry, another user's
 * list showing no increment button, and the own list's +1 raising the episode count on StubServer.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.ui.test.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.stubs.StubServer
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UserRatesTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /**
     * The second selectable node is the manga tab.
     */
    private fun mangaTab() = rule.onAllNodes(isSelectable())[1].performClick()

    @Test
    fun tabsShowRates() {
        rule.open(Screen.UserRates(1))
        rule.await("Episodes watched: 3")
        mangaTab()
        rule.await("Chapters read: 10")
        rule.onNodeWithText("Manga One").performClick()
        rule.await("", mangaOne)
    }

    @Test
    fun otherUsersListHasNoPlusOne() {
        preferences.token = StubServer.tokenOf(1)
        rule.open(Screen.UserRates(2))
        rule.await("Anime Three")
        // Another user's list has no unlabelled clickable, so no +1 button is shown.
        rule.onAllNodes(unlabelled).assertCountEquals(0)
        mangaTab()
        rule.await("Nothing here")
        rule.onNodeWithText("To profile").performClick()
        rule.await("", hasText("Alice"))
    }

    @Test
    fun plusOneOnOwnList() {
        preferences.token = StubServer.tokenOf(1)
        rule.open(Screen.UserRates(1))
        rule.await("Episodes watched: 3")
        // The first unlabelled clickable is the first entry's +1, which should raise episodes from
        // 3 to 4.
        rule.onAllNodes(unlabelled)[0].performClick()
        rule.await("Episodes watched: 4")
        // The new count is also read back from the server through the api.
        assertEquals(4, runBlocking { api.userRates(1, "anime_rates", 1, 1) }[0].episodes)
    }
}
