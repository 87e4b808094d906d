// The start: runs MainActivity under Robolectric against the API stand-in and prints the texts it
// shows. Run with `mvn -q test -Dtest=Start` (its name matches no test pattern of a plain `mvn test`).
package org.cyvolor.shikiapp.stubs

import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.appRule
import org.cyvolor.shikiapp.chain
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class Start {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    @Test
    fun start() {
        // Gives the start page time to load its first answer from the stand-in.
        runCatching { rule.waitUntil(5000) { rule.onRoot().fetchSemanticsNode().texts().size > 4 } }
        rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().forEach(::println)
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
}
