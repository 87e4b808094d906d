/*
 * Tests the mail screens as signed-in user 1. It covers the unread badge, marking notifications
 * read, deleting with a confirm dialog, and sending a chat message. Before each test, a token is
 * stored, Profile opens and the mail entry is tapped. Results are checked on screen and through
 * the api against StubServer.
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
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MailTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /**
     * Waits until nodes with [text] are present when shown is true, or gone when it is false.
     * exact turns off substring matching, which the badge digits need.
     */
    private fun await(text: String, shown: Boolean = true, exact: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, !exact, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    @Before
    fun openMail() {
        preferences.token = StubServer.tokenOf(1)
        rule.open(Screen.Profile)
        await("Tester")
        rule.onNodeWithTag("mail").performClick()
    }

    @Test
    fun badgeReadAndDelete() {
        // The badge starts at 3. Marking one read drops it to 2, and read-all removes the badge,
        // so neither 2 nor 1 remains.
        await("3", exact = true)
        rule.onNodeWithText("Notifications").performClick()
        await("Episode 12")
        rule.onAllNodesWithTag("read")[0].performClick()
        await("2", exact = true)
        rule.onNodeWithTag("read_all").performClick()
        await("2", false, true)
        rule.onNodeWithText("1", useUnmergedTree = true).assertDoesNotExist()
        rule.onAllNodesWithTag("delete")[0].performClick()
        // Deleting the first entry must remove the Episode 4 notification.
        await("Episode 4", false)
        rule.onNodeWithTag("delete_all").performClick()
        // Dismissing the delete-all dialog must keep the list.
        rule.onNodeWithText("Dismiss").performClick()
        rule.onNodeWithText("Episode 12", substring = true, useUnmergedTree = true).assertExists()
        rule.onNodeWithTag("delete_all").performClick()
        rule.onNodeWithText("Confirm").performClick()
        await("Episode 12", false)
    }

    @Test
    fun chatSend() {
        await("Alice")
        rule.onNodeWithText("Alice").performClick()
        await("Hi Tester")
        // Send is first pressed with an empty field, so the history read below shows that only the
        // typed text was added.
        rule.onNodeWithTag("send").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("hello")
        rule.onNodeWithTag("send").performClick()
        await("hello")
        // The thread read back through the api must end with the sent text, and the dialogs list
        // must show it as the latest message.
        assertEquals(listOf("Hi Tester", "Hi Alice", "Are you there?", "hello"), runBlocking { api.dialog(2, 1, 10) }.map { it.htmlBody })
        assertEquals("hello", runBlocking { api.dialogs(1, 10) }.first().message.htmlBody)
        rule.onNodeWithTag("delete_chat").performClick()
        // Deleting the chat removes Alice from the screen.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Alice").fetchSemanticsNodes().isEmpty() }
    }
}
