/*
 * Draws the detail page shared by anime and manga. ContentScreen obtains a ContentViewModel for
 * the chosen kind and hands the loaded ContentDetails to ContentView. ContentView shows a header
 * and then one horizontal row per non-empty list. Its local state drives the overlays: full holds
 * the string id of the list opened in full-screen, screenshot holds the index of the screenshot
 * being viewed, and two flags open the comments and the poster. Tapping "all" on a row sets full,
 * which slides in a grid or column showing the whole list.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.*
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.models.ui.ContentDetails
import org.cyvolor.shikiapp.models.viewModels.ContentViewModel
import org.cyvolor.shikiapp.ui.templates.*
import org.cyvolor.shikiapp.utils.*

@Composable
fun AnimeScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = ContentScreen(true, onNavigate, back)

@Composable
fun ContentScreen(isAnime: Boolean, onNavigate: (Any) -> Unit, back: () -> Unit) {
    // The factory passes isAnime, so the model for an anime route and the one for a manga route
    // are built with different kinds.
    val model = viewModel { ContentViewModel(createSavedStateHandle(), isAnime) }
    val response by model.response.collectAsStateWithLifecycle()
    AnimatedScreen(response, model::loadData) { ContentView(it, onNavigate, back) }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ContentView(data: ContentDetails, onNavigate: (Any) -> Unit, back: () -> Unit) {
    // 0 means no full-screen list; any other value is the title string id of the row whose "all"
    // button was tapped.
    var full by remember { mutableIntStateOf(0) }
    var showComments by remember { mutableStateOf(false) }
    var showPoster by remember { mutableStateOf(false) }
    // Index into data.screenshots for the screenshot dialog; null hides the dialog.
    var screenshot by remember { mutableStateOf<Int?>(null) }
    val handler = LocalUriHandler.current
    val detail = data.detail
    val poster = absoluteUrl(detail.image.original)
    val show = { index: Int -> screenshot = index }
    val showAll = { title: Int -> full = title }
    Scaffold(topBar = {
        TopAppBar({}, navigationIcon = { NavigationIcon(back) }, actions = {
            IconButton({ showComments = true }) { VectorIcon(R.drawable.vector_comments) }
        })
    }) { padding ->
        LazyColumn(contentPadding = PaddingValues(8.dp, padding.calculateTopPadding()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                ListItem(
                    headlineContent = { Text(detail.name, style = MaterialTheme.typography.titleLarge) },
                    supportingContent = {
                        val count = detail.episodes?.let { stringResource(R.string.text_episodes, it) }
                            ?: detail.chapters?.let { stringResource(R.string.text_chapters, it) }
                        Column { listOfNotNull(detail.russian, detail.kind, detail.score?.let { "★ $it" }, count).forEach { Text(it) } }
                    },
                    leadingContent = {
                        AnimatedAsyncImage(poster, Modifier.size(120.dp, 170.dp).clickable { showPoster = true }, ContentScale.Crop)
                    }
                )
                HtmlComment(parseComment(detail.descriptionHtml))
            }
            // Each item helper returns a composable that is invoked with the row's item scope and
            // the item index.
            row(R.string.text_screenshots, data.screenshots.size, showAll) { AnimeScreenshotItem(data.screenshots, show)(this, it) }
            row(R.string.text_videos, data.videos.size, showAll) { AnimeVideoItem(data.videos, handler)(this, it) }
            // Related items get no showAll, so this row has no "all" button and can never become
            // the full-screen list.
            row(R.string.text_related, data.related.size) { RelatedItem(data.related, onNavigate)(this, it) }
            row(R.string.text_characters, data.characters.size, showAll) { ProfilesItem(data.characters, onNavigate)(this, it) }
            row(R.string.text_authors, data.authors.size, showAll) { ProfilesItem(data.authors, onNavigate)(this, it) }
        }
    }
    val hide = { full = 0 }
    // The panel slides in from the right when full changes and back out when it returns to 0.
    AnimatedContent(full, transitionSpec = { slideInHorizontally { it } togetherWith slideOutHorizontally { it } }) { title ->
        if (title == 0) return@AnimatedContent
        // Back is caught only by the panel that is the current target, so one that is still
        // sliding out does not take the press.
        BackHandler(full == title, hide)
        Scaffold(topBar = { TopAppBar({ Text(stringResource(title)) }, navigationIcon = { NavigationIcon(hide) }) }) { padding ->
            val list = if (title == R.string.text_characters) data.characters else data.authors
            val isGrid = title == R.string.text_screenshots || title == R.string.text_videos
            if (isGrid) LazyVerticalGrid(GridCells.Adaptive(150.dp), contentPadding = padding, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (title == R.string.text_videos) items(data.videos.size) { AnimeVideoGridItem(data.videos, handler)(this, it) }
                else items(data.screenshots.size) { AnimeScreenshotGridItem(data.screenshots, show)(this, it) }
            } else LazyColumn(contentPadding = padding) { items(list.size) { ProfilesFullItem(list, onNavigate)(this, it) } }
        }
    }
    // The comments sheet is composed on every pass and is shown or hidden by the showComments
    // flag.
    Comments(data.comments.collectAsLazyPagingItems(), showComments, rememberLazyListState(), { showComments = false }, onNavigate)
    if (showPoster) DialogPoster(poster) { showPoster = false }
    screenshot?.let { DialogScreenshot(data.screenshots, it) { screenshot = null } }
}

private fun LazyListScope.row(title: Int, count: Int, showAll: ((Int) -> Unit)? = null, content: @Composable LazyItemScope.(Int) -> Unit) {
    // A list with no elements adds no item at all, so its header disappears too.
    if (count > 0) item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(title), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // The button hands the row's own title id back, and ContentView stores it in full.
            showAll?.let { TextButton({ it(title) }) { Text(stringResource(R.string.text_all)) } }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(count, itemContent = content) }
    }
}
