/*
 * Shows a paged list of comments as a full-screen panel that slides in from the right while
 * showComments is true. The paging load state decides what is drawn: a failed refresh replaces the
 * list with an error screen, while loading and append failures add a footer row under the
 * comments. Tapping an author's name or avatar opens that user's screen through onNavigate. Back
 * or the top bar icon calls hide.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.activity.compose.BackHandler
import androidx.compose.animation.*
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.utils.HtmlComment
import org.cyvolor.shikiapp.utils.navigation.Screen

/** Slide-in panel of a topic's comments: author, date and the parsed comment. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Comments(
    items: LazyPagingItems<Comment>,
    showComments: Boolean,
    listState: LazyListState,
    hide: () -> Unit,
    onNavigate: (Screen) -> Unit
) {
    AnimatedVisibility(
        visible = showComments,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // Enabled only while showComments is true, so back presses are no longer taken by the
        // panel during its exit animation.
        BackHandler(showComments, hide)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.text_comments)) },
                    navigationIcon = { NavigationIcon(hide) }
                )
            }
        ) { padding ->
            if (items.loadState.refresh is LoadState.Error) return@Scaffold ErrorScreen(items::retry)
            LazyColumn(state = listState, contentPadding = padding) {
                items(items.itemCount) {
                    // A null entry, a placeholder not yet loaded, draws nothing at that index.
                    val comment = items[it] ?: return@items
                    // Shared by the nickname and the avatar, so both open the same user.
                    val openUser = { onNavigate(Screen.User(comment.user.id)) }
                    ListItem(
                        headlineContent = { Text(comment.user.nickname, Modifier.clickable(onClick = openUser)) },
                        supportingContent = { Text(comment.date, style = MaterialTheme.typography.labelSmall) },
                        leadingContent = {
                            AnimatedAsyncImage(
                                comment.user.avatar,
                                Modifier.size(40.dp).clip(CircleShape).clickable(onClick = openUser),
                                ContentScale.Crop
                            )
                        }
                    )
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        HtmlComment(comment.content)
                    }
                    HorizontalDivider(Modifier.padding(top = 8.dp))
                }
                // Also covers the first load, so an empty list shows the spinner instead of a
                // blank panel.
                if (items.loadState.append == LoadState.Loading || items.loadState.refresh == LoadState.Loading) {
                    item { LoadingScreen(Modifier.padding(8.dp)) }
                }
                // Append errors keep the loaded comments and add a retry row; only a refresh error
                // hides them.
                if (items.loadState.append is LoadState.Error) {
                    item { ErrorScreen(items::retry) }
                }
            }
        }
    }
}
