/*
 * Shows a user's anime and manga rates in two tabs with paged lists. UserRatesViewModel supplies
 * response (whether the list is the signed-in user's own), the two pagers, the saving flag and
 * counts. The tab picks which pager is drawn, and its refresh state picks a loader, a retry or the
 * list. On the user's own list each row gets an increment button, and the shown count prefers the
 * model's counts entry over the paged value.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.viewModels.UserRatesViewModel
import org.cyvolor.shikiapp.screens.`ComposableSingletons$UserRatesScreenKt` as Slots
import org.cyvolor.shikiapp.ui.templates.*
import org.cyvolor.shikiapp.utils.navigation.Screen

// 2090454032 to profile, 535369364 anime, 1092290059 manga, 1226810900 empty, -841339082 add, -270601931 overlay

/** A user's anime and manga rates in two tabs; each rate on the signed-in user's own list has +1. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserRates(onNavigate: (Any) -> Unit, back: () -> Unit) {
    val model = viewModel<UserRatesViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    val saving by model.saving.collectAsStateWithLifecycle()
    val counts by model.counts.collectAsStateWithLifecycle()
    // Both pagers are collected on every pass, so switching tabs keeps each list's loaded pages
    // and position.
    val lists = listOf(model.anime.collectAsLazyPagingItems(), model.manga.collectAsLazyPagingItems())
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TextButton({ onNavigate(Screen.User(model.id)) }, content = Slots.toProfileContent) },
                navigationIcon = { NavigationIcon(back) }
            )
        }
    ) { padding ->
        AnimatedScreen(response, model::loadData) { own ->
            val items = lists[tab]
            Column(Modifier.padding(padding)) {
                PrimaryTabRow(tab) {
                    listOf(Slots.animeIcon, Slots.mangaIcon).forEachIndexed { i, icon ->
                        Tab(tab == i, { tab = i }, icon = icon)
                    }
                }
                // Only the selected tab's refresh state is checked; the other list may still be
                // loading.
                when (items.loadState.refresh) {
                    LoadState.Loading -> LoadingScreen()
                    is LoadState.Error -> ErrorScreen(items::retry)
                    else -> LazyColumn {
                        // An empty list gets one placeholder item in place of rows.
                        if (items.itemCount == 0) item(content = Slots.emptyItem)
                        items(items.itemCount) {
                            val rate = items[it] ?: return@items
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                BasicContentItem(
                                    rate.content.title,
                                    rate.content.poster,
                                    Modifier.weight(1f).clickable { onNavigate(rate.content.route) },
                                    stringResource(
                                        if (tab == 0) R.string.text_episodes_watched else R.string.text_chapters_read,
                                        counts[rate.id] ?: rate.count
                                    )
                                )
                                if (own) IconButton({ model.increment(rate.id) }, content = Slots.incrementIcon)
                            }
                        }
                    }
                }
            }
        }
    }
    // Drawn outside the Scaffold, so while saving the overlay lies above the whole screen.
    AnimatedVisibility(saving, content = Slots.savingOverlay)
}
