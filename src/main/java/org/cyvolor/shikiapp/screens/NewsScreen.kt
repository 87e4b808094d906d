/*
 * Lists news topics from NewsViewModel's pager. A failed first load replaces the whole list with
 * an error screen. Otherwise each topic becomes a clickable row that opens its detail screen, with
 * loading and retry rows appended at the end.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.models.ui.formatDate
import org.cyvolor.shikiapp.models.viewModels.NewsViewModel
import org.cyvolor.shikiapp.ui.templates.*
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun NewsScreen(onNavigate: (Any) -> Unit) {
    val items = viewModel<NewsViewModel>().news.collectAsLazyPagingItems()
    // Only a refresh error takes over the screen; append errors get the retry row below the
    // topics.
    if (items.loadState.refresh is LoadState.Error) return ErrorScreen(items::retry)
    LazyColumn {
        items(items.itemCount) {
            val topic = items[it] ?: return@items
            // Uses the linked entry's original image when there is one, otherwise the author's
            // avatar.
            val poster = absoluteUrl(topic.linked?.image?.original ?: topic.user.avatar)
            BasicContentItem(topic.topicTitle, poster, Modifier.clickable { onNavigate(Screen.NewsDetail(topic.id)) }, formatDate(topic.createdAt))
        }
        // One spinner row covers both the first load and the loading of later pages.
        if (items.loadState.refresh == LoadState.Loading || items.loadState.append == LoadState.Loading) item { LoadingScreen() }
        if (items.loadState.append is LoadState.Error) item { ErrorScreen(items::retry) }
    }
}
