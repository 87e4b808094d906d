package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.MainActivity
import org.cyvolor.shikiapp.StubRule
import org.cyvolor.shikiapp.di.baseUrl
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.models.viewModels.CLIENT_ID
import org.cyvolor.shikiapp.stubs.StubServer
import org.cyvolor.shikiapp.utils.enums.Menu
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ProfileTest {
    private val rule = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubRule()).around(rule)

    private fun launch(uri: String? = null) = ActivityScenario.launch<MainActivity>(
        Intent(Intent.ACTION_VIEW, uri?.let(Uri::parse), ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    )

    private fun await(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInThroughDeepLinkAndSignOut() {
        // Starting on Profile puts Sign in on screen at launch.
        preferences.startPage = Menu.PROFILE
        launch().use {
            rule.onNodeWithText("Sign in").performClick()
            // The sign-in tap starts a browser intent, which Robolectric records rather than runs.
            val browser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("${baseUrl}oauth/authorize?client_id=$CLIENT_ID&redirect_uri=app://login&response_type=code", browser.dataString)
        }
        // The test expects any code in the redirect to sign in and show the user.
        launch("app://login?code=any").use { await("Tester") }
        launch().use {
            await("Tester")
            // Recreating the activity must keep the signed-in state.
            it.recreate()
            await("Tester")
            rule.onNodeWithTag("exit").performClick()
            rule.onNodeWithText("Confirm").performClick()
            await("Sign in")
            // A confirmed exit must clear the stored token.
            assertEquals(null, preferences.token)
        }
    }

    @Test
    fun settingsStartPage() {
        preferences.token = StubServer.tokenOf(1)
        preferences.startPage = Menu.PROFILE
        launch().use {
            await("Tester")
            rule.onNodeWithTag("settings").performClick()
            rule.onNodeWithText("Calendar").performClick()
            rule.onNodeWithText("Dismiss").performClick()
            // Dismiss discards the Calendar choice.
            assertEquals(Menu.PROFILE, preferences.startPage)
            rule.onNodeWithTag("settings").performClick()
            rule.onNodeWithText("News").performClick()
            rule.onNodeWithText("Confirm").performClick()
        }
        // A new launch must open on News, the confirmed choice.
        launch().use { rule.onNodeWithText("News").assertExists() }
    }
}
