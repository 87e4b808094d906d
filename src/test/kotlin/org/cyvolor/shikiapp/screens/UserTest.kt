/*
 * Drives the app's user screen for user 2 through Compose test APIs, waiting for texts that the
 * loaded data shows. One test goes from favourites to a person, back, then to a club; the other
 * signs in with a stub token and follows Mail into a chat.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.ui.test.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.stubs.StubServer
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UserTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /**
     * Polls for up to 20 seconds until some node's text contains the string, because screens fill
     * in asynchronously.
     */
    private fun await(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun favouritesAndClubs() {
        rule.open(Screen.User(2))
        await("Alice Smith")
        rule.onNodeWithText("Favourites").performClick()
        rule.onNodeWithText("Manga One").assertExists()
        rule.onNodeWithText("Person One").performClick()
        // The profile must be gone first; otherwise "Person" would still match "Person One" on the
        // old screen.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Favourites").fetchSemanticsNodes().isEmpty() }
        await("Person")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Club One").performScrollTo().performClick()
        await("Members")
    }

    @Test
    fun mailOpensChat() {
        preferences.token = StubServer.tokenOf(1)
        rule.open(Screen.User(2))
        await("Alice Smith")
        rule.onNodeWithText("Mail").performClick()
        await("Are you there?")
    }
}
