/*
 * Starts MainActivity from VIEW intents for web links and checks that each path opens its detail
 * page, using both hosts. Each launch runs in its own scenario, which use closes, so pages don't
 * stack across links. A link without a slug is expected to leave the app on the catalog with no
 * detail page open.
 */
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
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DeepLinkTest {
    /**
     * The empty rule attaches to whatever activity ActivityScenario launches.
     */
    private val rule = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubRule()).around(rule)

    /** Starts MainActivity with a VIEW intent of [url], waits for [page], runs [then]. */
    private fun open(url: String, page: SemanticsMatcher, then: () -> Unit = {}) = ActivityScenario.launch<MainActivity>(
        Intent(Intent.ACTION_VIEW, Uri.parse(url), ApplicationProvider.getApplicationContext(), MainActivity::class.java)
    ).use {
        rule.waitUntil(5000) { rule.onAllNodes(page).fetchSemanticsNodes().isNotEmpty() }
        then()
    }

    @Test
    fun linksOpenTheirPages() {
        for (host in listOf("https://shikimori.io", "https://shiki.one")) {
            open("$host/characters/2-character-two", hasText("Character Two"))
            open("$host/people/2-person-two", hasText("Person Two"))
            open("$host/animes/2-anime-two", hasText("Аниме два"))
            open("$host/mangas/2-manga-two", hasText("Manga Two"))
            open("$host/ranobe/3-ranobe-three", hasText("Ранобэ три"))
        }
        open("https://shikimori.io/animes/1", hasText("Catalog")) {
            // Neither the anime page's title nor a Back button may exist, which shows that no
            // detail page opened over the catalog.
            rule.onAllNodes(animeOne or hasContentDescription("Back")).assertCountEquals(0)
        }
    }
}
