package org.cyvolor.shikiapp

import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.compose.rememberNavController
import coil3.ImageLoader
import coil3.SingletonImageLoader
import kotlinx.coroutines.Dispatchers
import org.cyvolor.shikiapp.stubs.StubServer
import org.cyvolor.shikiapp.utils.navigation.Navigation
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** The stand-in's fresh data for each test, started before MainActivity reads its address. */
class StubRule : ExternalResource() {
    override fun before() {
        StubServer.start()
        StubServer.reset()
        // Compose tests resume effects on the thread that completes them: image loads stay on the
        // main thread so that no image state is written beside a composition.
        SingletonImageLoader.setUnsafe {
            ImageLoader.Builder(it).coroutineContext(Dispatchers.Main.immediate).build()
        }
    }
}

fun appRule() = createAndroidComposeRule<MainActivity>()

fun chain(rule: AppRule): RuleChain = RuleChain.outerRule(StubRule()).around(rule)

/** Opens [screen] in MainActivity through the app's own navigation graph. */
fun AppRule.open(screen: Screen) {
    runOnUiThread {
        activity.setContent {
            MaterialTheme {
                val navigator = rememberNavController()
                Navigation(navigator)
                LaunchedEffect(navigator) { navigator.navigate(screen) }
            }
        }
    }
}

/** Waits for the stand-in's answer to show [text]. */
fun AppRule.await(text: String, matcher: SemanticsMatcher = hasText(text, substring = true)) =
    waitUntil(20000) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
