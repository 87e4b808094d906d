/*
 * Tests the comment panel reached from a club page, with native graphics so that text layout and
 * node sizes are really measured. It covers tapping a link inside comment text, opening a spoiler,
 * scrolling to a quote and opening an author. It also covers the image gallery: paging, the
 * permission request, download results, and the open and close animation anchored at the tapped
 * thumbnail. Toast results are read through a helper that idles the main looper and then clears
 * the toast log.
 */
package org.cyvolor.shikiapp.screens

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.*
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.di.baseUrl
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native mode gives real text layout and node sizes, which the link tap and the 200-pixel image
 * match rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(AndroidJUnit4::class)
class CommentsTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    private val app get() = shadowOf(rule.activity.application)
    /**
     * Comment images are clickable, have no role and are exactly 200 px wide, which separates them
     * from other clickable nodes.
     */
    private val images = SemanticsMatcher("comment image") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Role !in it.config && it.size.width == 200
    }
    /**
     * Matches gallery buttons other than Back. The last of them is the download action, as the
     * permission check below confirms.
     */
    private val download = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
        hasContentDescription("Back").not()

    private fun openComments() {
        rule.open(Screen.Club(1))
        rule.await("Club One")
        val actions = rule.onAllNodes(hasClickAction())
        // size - 2 picks the second-to-last clickable, which comes just before the sheet button
        // that is last in the tree.
        actions[actions.fetchSemanticsNodes().size - 2].performClick()
        rule.await("Bob")
    }

    private fun toast(action: () -> Unit): String? {
        action()
        // Idles the main looper inside the wait so the toast can post. Resetting the toast log
        // after reading means each call sees only its own toast.
        rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    @Test
    fun panelShowsEachForm() {
        openComments()
        val text = rule.onNodeWithText("Hello", substring = true)
        val layout = mutableListOf<TextLayoutResult>()
        // Fills the list with the text's layout, so a character index can be turned into a
        // position on screen.
        text.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        // Two characters into "Anime One" falls inside the link, and the center of that
        // character's box is where the tap goes.
        val link = layout[0].getBoundingBox(layout[0].layoutInput.text.indexOf("Anime One") + 2)
        text.performTouchInput { click(link.center) }
        val view = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The link must resolve against baseUrl, keeping its path with the id and slug.
        assertEquals(baseUrl + "animes/1-anime-one", view.dataString)

        // Opening the spoiler reveals its hidden text.
        rule.onNodeWithText("Spoiler").performScrollTo().performClick()
        rule.onNodeWithText("hidden text").assertExists()
        // The comment list is the last scrollable, and it is scrolled until the quoted comment is
        // composed.
        rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText("quoted"))
        rule.onNodeWithText("spam, see rules").assertExists()
        // Scrolls back to the top so that the first Alice entry is on screen.
        rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(0)
        rule.onAllNodesWithText("Alice").onFirst().performClick()
        // Club One leaving the screen shows that tapping the author navigated away.
        rule.waitUntil { rule.onAllNodesWithText("Club One").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun galleryPagesAndDownloads() {
        openComments()
        rule.onNodeWithText("Spoiler").performScrollTo().performClick()
        rule.onAllNodes(images).onFirst().performScrollTo().performClick()
        rule.onNodeWithText("1 of 3").assertExists()
        rule.onAllNodes(download).onLast().performClick()
        // Without the grant, the download asks for storage permission instead of saving.
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
        rule.onAllNodes(hasContentDescription("Back")).onLast().performClick()
        rule.waitForIdle()

        // Granting now lets the downloads below run.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        rule.onAllNodes(images).onFirst().performScrollTo().performClick()
        val pager = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        // The pager only takes swipes once it exposes ScrollBy, so this wait keeps a swipe from
        // landing too early.
        rule.waitUntil(5000) { SemanticsActions.ScrollBy in pager.fetchSemanticsNode().config }
        pager.performTouchInput { swipeLeft() }
        rule.onNodeWithText("2 of 3").assertExists()
        // Page 2 is expected to report a failed load, while page 1 saves as full1.png.
        assertEquals("Loading failed", toast { rule.onAllNodes(download).onLast().performClick() })
        pager.performTouchInput { swipeRight() }
        assertEquals("Saved", toast { rule.onAllNodes(download).onLast().performClick() })
        @Suppress("DEPRECATION")
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        assertTrue(File(pictures, "full1.png").exists())
    }

    @Test
    fun galleryGrowsFromAndShrinksToTheTappedImage() {
        openComments()
        // The thumbnail's bounds are taken before opening, and the gallery title must lie within
        // 40 px of them at both ends of the animation.
        val thumb = rule.onAllNodes(images).onFirst().performScrollTo().fetchSemanticsNode().boundsInWindow
        val title = rule.onAllNodesWithText("1 of 3")
        fun assertOverThumb() = assertTrue(thumb.inflate(40f).contains(title[0].fetchSemanticsNode().boundsInWindow.center))
        // The clock is driven by hand so the animation can be sampled while it opens and while it
        // closes.
        rule.mainClock.autoAdvance = false
        rule.onAllNodes(images).onFirst().performClick()
        // Advances only until the title first exists, at the start of the opening animation, where
        // it must sit over the thumbnail.
        rule.mainClock.advanceTimeUntil { title.fetchSemanticsNodes().isNotEmpty() }
        assertOverThumb()
        // One second lets the opening finish before the close begins.
        rule.mainClock.advanceTimeBy(1000)
        rule.onAllNodes(hasContentDescription("Back")).onLast().performClick()
        // 200 ms into the close, the title is expected to be back over the thumbnail.
        rule.mainClock.advanceTimeBy(200)
        assertOverThumb()
    }
}
