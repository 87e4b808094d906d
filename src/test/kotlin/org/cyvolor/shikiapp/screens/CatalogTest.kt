/*
 * Exercises the catalog on the activity's default first page. It pages the grid, searches by text,
 * and switches between anime, manga and ranobe types. It ends by checking that tapping a ranobe
 * lands on the Manga route with that entry's id.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.setContent
import androidx.compose.ui.test.*
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.utils.navigation.Navigation
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CatalogTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    private fun gone(text: String) = rule.waitUntil(5000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun search() {
        // No open call is needed, because the rule's activity already shows the catalog first.
        rule.await("Anime Three")
        val grid = rule.onNode(hasScrollToIndexAction())
        // Scrolling to 9 brings the grid near its end. The retry loop then succeeds only once
        // index 11 exists, which happens after the next page has loaded.
        grid.performScrollToIndex(9)
        rule.waitUntil(5000) { runCatching { grid.performScrollToIndex(11) }.isSuccess }
        rule.await("Anime Seven")
        // The text goes into the only editable field. Anime Three leaving the grid shows that the
        // query filtered the list.
        rule.onNode(hasSetTextAction()).performTextInput("eleven")
        gone("Anime Three")
        rule.await("Anime Eleven")
        // A query that matches nothing must bring up the empty-state message.
        rule.onNode(hasSetTextAction()).performTextReplacement("nothing")
        rule.await("Nothing here")
    }

    @Test
    fun type() {
        lateinit var navigator: NavHostController
        // Sets the content again with a controller the test keeps, so the back stack can be read
        // afterwards.
        rule.runOnUiThread { rule.activity.setContent { navigator = rememberNavController(); Navigation(navigator) } }
        rule.onNodeWithText("Manga").performClick()
        rule.await("Manga Two")
        gone("Anime Three")
        rule.onNodeWithText("Ranobe").performClick()
        rule.await("Ranobe Three")
        gone("Manga Two")
        rule.onNodeWithText("Ranobe Three").performClick()
        // Ranobe entries open the Manga route, and the id read back from the route argument must
        // be 3.
        rule.waitUntil { navigator.currentBackStackEntry?.destination?.hasRoute<Screen.Manga>() == true }
        assertEquals(3, navigator.currentBackStackEntry!!.toRoute<Screen.Manga>().id)
    }
}
