/*
 * Drives the anime and manga detail pages against StubServer data in a tall window. The anime test
 * follows a video link, pages through the screenshot viewer, saves a screenshot with storage
 * permission already granted, and then opens a related manga. The manga test checks related works
 * and roles and moves back and forth between linked pages. Rows are picked by their position among
 * nodes that support scroll-to-index, so the order of sections on the page matters.
 */
package org.cyvolor.shikiapp.screens

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.cyvolor.shikiapp.*
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w640dp-h1280dp")
class AnimeScreenTest {
    private val rule = appRule()

    @get:Rule
    val rules = chain(rule)

    private fun exist(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    /**
     * Waits up to five seconds until no node carries [text], meaning the page that showed it has
     * left.
     */
    private fun gone(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Children of the index-th list with scroll-to-index. On the anime page, row 1 holds
     * screenshots and row 2 holds videos.
     */
    private fun row(index: Int) = rule.onAllNodes(hasScrollToIndexAction())[index].onChildren()

    @Test
    fun animeShowsScreenshotsVideosAndRelated() {
        val app = RuntimeEnvironment.getApplication()
        // Granted ahead of time so the download below saves without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        rule.open(Screen.Anime(1))
        rule.await("Anime One")
        exist("Аниме один", "tv", "★ 8.5", "Episodes: 12", "Screenshots", "Videos", "Sequel", "Character One", "Person One")
        row(2)[0].performClick()
        // Robolectric records started activities instead of running them, so the video tap shows
        // up here as a VIEW intent.
        val video = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://video.example/1", video.action to video.dataString)
        // The second screenshot opens the viewer at page 2 of 3.
        row(1)[1].performClick()
        exist("2 of 3")
        rule.onNode(isDialog()).performTouchInput { swipeLeft() }
        rule.await("3 of 3")
        rule.onNodeWithContentDescription("Download").performClick()
        // Idling the main looper inside the wait lets the save's toast post before it is read.
        rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Saved" }
        @Suppress("DEPRECATION")
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The saved file is expected in the public Pictures folder under this name.
        assertTrue(File(pictures, "3.jpg").exists())
        // Restricted to the dialog, since onNode fails when more than one Back node matches.
        rule.onNode(hasContentDescription("Back") and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("Manga One").performClick()
        rule.await("Chapters: 120")
    }

    @Test
    fun mangaShowsRelatedAndRoles() {
        rule.open(Screen.Manga(1))
        rule.await("Chapters: 120")
        exist("Adaptation", "Anime One", "Characters", "Character One", "Authors", "Person One")
        // The manga page has no screenshots section.
        rule.onNodeWithText("Screenshots").assertDoesNotExist()
        rule.onNodeWithText("Character One").performClick()
        gone("Chapters: 120")
        // Goes back through the dispatcher, as the system back key would.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.await("Chapters: 120")
        rule.onNodeWithText("Anime One").performClick()
        rule.await("Episodes: 12")
        rule.onNodeWithText("Anime Three").performClick()
        gone("Episodes: 12")
        rule.await("Anime Three")
        // The page for Anime Three is expected to show none of these section headings.
        listOf("Screenshots", "Videos", "Related", "Characters").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
    }
}
