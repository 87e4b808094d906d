package org.cyvolor.shikiapp.screens

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.appRule
import org.cyvolor.shikiapp.await
import org.cyvolor.shikiapp.chain
import org.cyvolor.shikiapp.open
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A clickable without any label: a poster or an icon-only button. */
val unlabelled = hasClickAction() and !isSelectable() and !hasText("", true) and !hasContentDescription("", true)

/** A page's title, or its placeholder while that screen is not built. */
fun page(title: String, placeholder: String) = hasText(title) or hasText(placeholder)

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h900dp")
class CharacterPersonTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /** Taps [text], waits for [page], goes back and waits for [home]. */
    private fun opens(text: String, page: SemanticsMatcher, home: String) {
        rule.onNodeWithText(text).performClick()
        rule.await("", page)
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.await(home)
    }

    @Test
    fun characterPage() {
        rule.open(Screen.Character(1))
        rule.await("Персонаж один")
        listOf("Character One", "hero", "Spring 2024", "2015").forEach { rule.onNodeWithText(it, true).assertExists() }
        rule.onNodeWithText("Person One").performClick()
        rule.await("Director")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.await("Персонаж один")
        opens("Anime One", page("Аниме один", "AnimeScreen"), "Персонаж один")
        opens("Manga One", page("Манга один", "MangaScreen"), "Персонаж один")
        rule.onNode(unlabelled).performClick()
        rule.await("Poster")
    }

    @Test
    fun personPage() {
        rule.open(Screen.Person(1))
        rule.await("Человек один")
        listOf("Person One", "Director", "Spring 2024", "2015").forEach { rule.onNodeWithText(it).assertExists() }
        opens("Character One", hasText("The hero.", true), "Человек один")
        opens("Anime One", page("Аниме один", "AnimeScreen"), "Человек один")
        opens("Manga One", page("Манга один", "MangaScreen"), "Человек один")
    }
}
