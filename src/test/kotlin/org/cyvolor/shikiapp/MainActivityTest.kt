/*
 * Checks that MainActivity starts on the catalog with the first tab selected, that each other tab
 * is selected once clicked, and that a club page opened through the graph shows no tabs.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    /**
     * Matches nodes with the Tab role, which are the bottom bar's entries.
     */
    private val tabs = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    @Test
    fun startsOnCatalogAndBarOpensEachScreen() {
        rule.onNodeWithText("Catalog").assertExists()
        rule.onAllNodes(tabs)[0].assertIsSelected()
        // Indexes 1 to 3 are the tabs after the catalog, and the count check expects exactly four
        // tabs.
        for (index in 1..3) {
            rule.onAllNodes(tabs)[index].performClick()
            rule.onAllNodes(tabs).assertCountEquals(4)[index].assertIsSelected()
        }
        rule.open(Screen.Club(1))
        rule.await("Club One")
        // No tab nodes exist on the club page, so the bar is hidden there.
        rule.onAllNodes(tabs).assertCountEquals(0)
    }
}
