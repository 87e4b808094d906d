/*
 * Walks the character and person pages. Each test checks the page's fields, then opens the linked
 * works and people and returns with a back press. The character test also opens the person page
 * through its Back button and opens the poster.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.ui.test.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A clickable without a label: a poster or an icon button. */
val unlabelled = hasClickAction() and !isSelectable() and !hasText("", true) and !hasContentDescription("", true)

/**
 * Page matchers built from the localized titles, also used by other tests in this package.
 */
val animeOne = hasText("Аниме один")
val mangaOne = hasText("Манга один")

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h900dp")
class CharacterPersonTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /** Taps [text], waits for [page], goes back to [home]. */
    private fun opens(text: String, page: SemanticsMatcher, home: String) {
        rule.onNodeWithText(text).performClick()
        // The empty text has no effect, because [page] is passed as the matcher.
        rule.await("", page)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.await(home)
    }

    @Test
    fun characterPage() {
        rule.open(Screen.Character(1))
        val home = "Персонаж один"
        rule.await(home)
        listOf("Character One", "hero", "Spring 2024", "2015").forEach { rule.onNodeWithText(it, true).assertExists() }
        rule.onNodeWithText("Person One").performClick()
        rule.await("Director")
        // The person page is left through its Back button rather than the dispatcher.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.await(home)
        opens("Anime One", animeOne, home)
        opens("Manga One", mangaOne, home)
        // onNode needs exactly one match, so the poster must be the page's only unlabelled
        // clickable. Tapping it opens the Poster view.
        rule.onNode(unlabelled).performClick()
        rule.await("Poster")
    }

    @Test
    fun personPage() {
        rule.open(Screen.Person(1))
        val home = "Director"
        rule.await(home)
        listOf("Person One", "Spring 2024", "2015").forEach { rule.onNodeWithText(it).assertExists() }
        // Character One's page is recognised by a substring of its description.
        opens("Character One", hasText("The hero.", true), home)
        opens("Anime One", animeOne, home)
        opens("Manga One", mangaOne, home)
    }
}
