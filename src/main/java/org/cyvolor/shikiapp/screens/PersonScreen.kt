package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.viewModels.PeopleViewModel
import org.cyvolor.shikiapp.models.viewModels.PersonViewModel
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.ui.templates.AnimatedScreen
import org.cyvolor.shikiapp.ui.templates.DialogPoster
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.ProfilesFullItem
import org.cyvolor.shikiapp.ui.templates.ProfilesItem
import org.cyvolor.shikiapp.utils.HtmlComment

@Composable
fun PersonScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = PeopleScreen(viewModel<PersonViewModel>(), onNavigate, back)

/** The page of a character or person: poster, names, description and its lists (content in rows, profiles in a row). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PeopleScreen(model: PeopleViewModel, onNavigate: (Any) -> Unit, back: () -> Unit) {
    val response by model.response.collectAsStateWithLifecycle()
    var showPoster by rememberSaveable { mutableStateOf(false) }
    Scaffold(topBar = { TopAppBar(title = {}, navigationIcon = { NavigationIcon(back) }) }) { padding ->
        AnimatedScreen(response, model::loadData) { page ->
            LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        AnimatedAsyncImage(page.poster, Modifier.size(100.dp, 140.dp).clickable { showPoster = true }, ContentScale.Crop)
                        Column { page.names.forEach { Text(it, style = MaterialTheme.typography.titleMedium) } }
                    }
                }
                item { HtmlComment(page.description) }
                page.lists.forEach { (title, list) ->
                    item { Text(stringResource(title), style = MaterialTheme.typography.titleLarge) }
                    if (list[0] is Content) {
                        items(list.size) { ProfilesFullItem(list, onNavigate)(this, it) }
                    } else item {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(list.size) { ProfilesItem(list, onNavigate)(this, it) } }
                    }
                }
            }
            if (showPoster) DialogPoster(page.poster) { showPoster = false }
        }
    }
}
