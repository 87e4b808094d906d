/*
 * Loads the airing calendar at creation and groups entries by the local date of their next
 * episode, in air-time order.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import java.time.*
import kotlinx.coroutines.flow.MutableStateFlow
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.models.data.CalendarEntry
import org.cyvolor.shikiapp.models.states.Response

/** The next episode's time in the device's zone. */
val CalendarEntry.airTime get() = OffsetDateTime.parse(nextEpisodeAt).atZoneSameInstant(ZoneId.systemDefault())

class CalendarViewModel : ViewModel() {
    // groupBy keeps first-seen order, so sorting before grouping puts days in time order and keeps
    // each day's entries sorted.
    val response = MutableStateFlow<Response<Map<LocalDate, List<CalendarEntry>>>>(Response.Loading)

    init {
        loadData()
    }

    // Resets to Loading and refetches, so the screen can call it again to retry.
    fun loadData() = load(response) {
        api.calendar().sortedBy { it.airTime }.groupBy { it.airTime.toLocalDate() }
    }
}
