/*
 * Draws the page of a character or a person. Both screens share PeopleScreen and differ only in
 * the view model they pass to it. Once the PeopleViewModel's response has loaded, the page shows a
 * poster, every name and the description, then one titled section per list. The first element of
 * each list decides the layout of that section. Tapping the poster opens it in a dialog.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.viewModels.*
import org.cyvolor.shikiapp.ui.templates.*
import org.cyvolor.shikiapp.utils.HtmlComment

@Composable
fun CharacterScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = PeopleScreen(viewModel<CharacterViewModel>(), onNavigate, back)

@Composable
fun PersonScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = PeopleScreen(viewModel<PersonViewModel>(), onNavigate, back)

/** A character's or person's page: poster, names, description, then each list (content in rows, profiles in one row). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PeopleScreen(model: PeopleViewModel, onNavigate: (Any) -> Unit, back: () -> Unit) {
    val response by model.response.collectAsStateWithLifecycle()
    var showPoster by remember { mutableStateOf(false) }
    Scaffold(topBar = { TopAppBar(title = {}, navigationIcon = { NavigationIcon(back) }) }) { padding ->
        AnimatedScreen(response, model::loadData) { page ->
            LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(8.dp)) {
                item {
                    AnimatedAsyncImage(page.poster, Modifier.size(100.dp, 140.dp).clickable { showPoster = true }, ContentScale.Crop)
                    page.names.forEach { Text(it, style = MaterialTheme.typography.titleMedium) }
                    HtmlComment(page.description)
                }
                // Each pair is a title string id and the list of entries shown under it.
                page.lists.forEach { (title, list) ->
                    item { Text(stringResource(title), style = MaterialTheme.typography.titleLarge) }
                    // Content lists get one full-width item per entry, and any other list shares a
                    // single horizontal row. The check reads list[0], so every list must have at
                    // least one element.
                    if (list[0] is Content) items(list.size) { ProfilesFullItem(list, onNavigate)(this, it) }
                    else item {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(list.size) { ProfilesItem(list, onNavigate)(this, it) } }
                    }
                }
            }
            // Drawn inside the loaded content, so the poster dialog can open only after the page
            // has loaded.
            if (showPoster) DialogPoster(page.poster) { showPoster = false }
        }
    }
}
