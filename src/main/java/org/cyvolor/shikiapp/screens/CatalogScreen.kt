/*
 * Browses the catalog through a search field and a kind filter above a paged poster grid. Both
 * controls only write into model.state with update. The grid reads model.content as paging items.
 * The refresh load state decides whether a full-screen loader, an error with retry, or the grid is
 * drawn. Inside the grid, extra full-width rows report an empty result or an append in progress.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.update
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.viewModels.*
import org.cyvolor.shikiapp.ui.templates.*

@Composable
fun CatalogScreen(onNavigate: (Any) -> Unit) {
    val model = viewModel<CatalogViewModel>()
    val state by model.state.collectAsStateWithLifecycle()
    val items = model.content.collectAsLazyPagingItems()
    Column {
        OutlinedTextField(
            value = state.search,
            onValueChange = { search -> model.state.update { it.copy(search = search) } },
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            label = { Text(stringResource(R.string.text_search)) },
            singleLine = true
        )
        Row(Modifier.padding(horizontal = 8.dp), Arrangement.spacedBy(8.dp)) {
            // One chip per CatalogKind entry. Exactly one chip is selected, the one equal to
            // state.kind.
            CatalogKind.entries.forEach { kind ->
                FilterChip(
                    selected = state.kind == kind,
                    onClick = { model.state.update { it.copy(kind = kind) } },
                    label = { Text(stringResource(kind.title)) }
                )
            }
        }
        when (items.loadState.refresh) {
            LoadState.Loading -> LoadingScreen()
            is LoadState.Error -> ErrorScreen(items::retry)
            is LoadState.NotLoading -> LazyVerticalGrid(
                columns = GridCells.FixedSize(116.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                items(items.itemCount) {
                    // Indexing into items also asks paging to load further pages. A null slot,
                    // such as a placeholder, draws nothing.
                    val (short, item) = items[it] ?: return@items
                    // short supplies the kind and score, item supplies the title, poster, season
                    // and route.
                    CatalogGridItem(item.title, item.poster, short.kind, short.score, item.season.asString()) {
                        onNavigate(item.route)
                    }
                }
                // Spans every column so the message stands on its own line.
                if (items.itemCount == 0) item(span = { GridItemSpan(maxLineSpan) }) { Text(stringResource(R.string.text_empty)) }
                if (items.loadState.append == LoadState.Loading) item(span = { GridItemSpan(maxLineSpan) }) { LoadingScreen(Modifier.padding(8.dp)) }
                // hasError also covers append errors. This item has no span, so it fills a single
                // cell.
                if (items.loadState.hasError) item { ErrorScreen(items::retry) }
            }
        }
    }
}
