/*
 * Shows one news topic together with its comments. NewsDetailViewModel provides the topic through
 * response and the comment pages through comments. The Scaffold's top bar has a back button and a
 * comments button. The comments button sets a saveable flag that opens the Comments sheet, which
 * is drawn after the Scaffold so that it lies above the page.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.*
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.models.ui.formatDate
import org.cyvolor.shikiapp.models.viewModels.NewsDetailViewModel
import org.cyvolor.shikiapp.ui.templates.*
import org.cyvolor.shikiapp.utils.*

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewsDetail(onNavigate: (Any) -> Unit, back: () -> Unit) {
    val model = viewModel<NewsDetailViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    // rememberSaveable keeps the comments sheet open across configuration changes, such as a
    // rotation.
    var showComments by rememberSaveable { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.text_news)) },
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    IconButton({ showComments = true }) {
                        Icon(painterResource(R.drawable.vector_comments), stringResource(R.string.text_comments))
                    }
                }
            )
        }
    ) { padding ->
        AnimatedScreen(response, model::loadData) { topic ->
            Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
                Text(topic.topicTitle, style = MaterialTheme.typography.titleLarge)
                // The avatar path is made absolute before loading, with the creation date as the
                // subtitle.
                BasicContentItem(topic.user.nickname, absoluteUrl(topic.user.avatar), subtitle = formatDate(topic.createdAt))
                // The HTML body is parsed again only when the topic changes, not on each
                // recomposition.
                HtmlComment(remember(topic) { parseComment(topic.htmlBody) })
            }
        }
    }
    Comments(model.comments.collectAsLazyPagingItems(), showComments, rememberLazyListState(), { showComments = false }, onNavigate)
}
