/*
 * Lists upcoming episodes grouped by day. CalendarViewModel supplies the day groups through
 * response, and AnimatedScreen renders them once they have loaded. Each day becomes a localized
 * full-date header followed by one item per entry, and tapping an entry opens that anime's route.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.time.format.*
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.list.toAnime
import org.cyvolor.shikiapp.models.viewModels.*
import org.cyvolor.shikiapp.ui.templates.*

@Composable
fun CalendarScreen(onNavigate: (Any) -> Unit) {
    val model = viewModel<CalendarViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    AnimatedScreen(response, model::loadData) { days ->
        LazyColumn {
            days.forEach { (day, entries) ->
                item {
                    // FormatStyle.FULL uses the device locale, so the header's wording and order
                    // follow the system language.
                    Text(
                        day.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)),
                        Modifier.padding(16.dp, 8.dp),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                items(entries) { entry ->
                    val anime = entry.anime.toAnime()
                    // The subtitle combines the entry's next episode number and its air time into
                    // the text_episode_at string.
                    val subtitle = stringResource(R.string.text_episode_at, entry.nextEpisode, entry.airTime)
                    BasicContentItem(anime.title, anime.poster, Modifier.clickable { onNavigate(anime.route) }, subtitle)
                }
            }
        }
    }
}
