/*
 * Tests the club page. Each menu must open its panel and back must close it, and the pictures must
 * open a dialog. The sheet's join and leave actions must change membership on StubServer.
 * Membership changes are checked by toast text and by reading the club again through the app's
 * api. Sign-in is done by writing a token into preferences between steps.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.ui.semantics.SemanticsProperties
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
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ClubScreenTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /**
     * Presses back through the activity's dispatcher on the UI thread.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    // The sheet button is the last action of the top bar, which follows the page in the tree.
    private fun openSheet() = rule.onAllNodes(hasClickAction()).onLast().performClick()

    @Test
    fun menusOpenTheirPanels() {
        rule.open(Screen.Club(1))
        rule.await("Club One")
        // Each pair is a menu label and an entry its panel must show. onFirst is used because a
        // label can match more than one node.
        listOf(
            "Members" to "Alice", "Anime" to "Anime One", "Manga" to "Manga Two",
            "Ranobe" to "Ranobe Three", "Characters" to "Character Two"
        ).forEach { (menu, item) ->
            rule.onAllNodesWithText(menu).onFirst().performClick()
            rule.await(item)
            back()
            // Waiting for the entry to disappear makes sure the panel closed before the next menu
            // is tapped.
            rule.waitUntil { rule.onAllNodesWithText(item).fetchSemanticsNodes().isEmpty() }
        }
        rule.onNodeWithText("Pictures").performClick()
        // Picture tiles are clickables with no semantic role, which sets them apart from tabs and
        // buttons.
        val image = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)
        // Three tiles must load before one is tapped, and waitForIdle lets layout settle first.
        rule.waitUntil(20_000) { rule.onAllNodes(image).fetchSemanticsNodes().size == 3 }
        rule.waitForIdle()
        rule.onAllNodes(image).onFirst().performClick()
        rule.onNode(isDialog()).assertExists()
    }

    @Test
    fun sheetJoinsLeavesAndOpensClubs() {
        rule.open(Screen.Club(1))
        rule.await("Club One")
        openSheet()
        // While signed out, the sheet offers no join action.
        rule.onAllNodesWithText("Join club").assertCountEquals(0)
        rule.onNodeWithText("Clubs").performClick()
        rule.await("Club Two")
        back()
        rule.waitUntil { rule.onAllNodesWithText("Club Two").fetchSemanticsNodes().isEmpty() }

        // Storing user 1's token signs in without any UI, and the next opening of the sheet
        // reflects it.
        preferences.token = StubServer.tokenOf(1)
        openSheet()
        rule.onNodeWithText("Join club").performClick()
        rule.await("Leave club")
        assertEquals("You joined the club", ShadowToast.getTextOfLatestToast())
        // Membership is also read back from the server through the api, not only from the UI.
        assertEquals(true, runBlocking { api.club(1).isMember })
        rule.onNodeWithText("Leave club").performClick()
        rule.await("Join club")
        assertEquals("You left the club", ShadowToast.getTextOfLatestToast())
        assertEquals(false, runBlocking { api.club(1).isMember })

        rule.onNodeWithText("Clubs").performClick()
        rule.await("Club Two")
        rule.onNodeWithText("Club Two").performClick()
        // Club One disappearing shows that the app navigated from the first club to Club Two.
        rule.waitUntil { rule.onAllNodesWithText("Club One").fetchSemanticsNodes().isEmpty() }
        rule.await("Club Two")
    }
}
