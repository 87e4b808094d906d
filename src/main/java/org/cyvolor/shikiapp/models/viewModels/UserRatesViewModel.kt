/*
 * Shows a user's anime and manga rates and, when the list belongs to the signed-in user, lets a
 * rate's count be raised. counts overlays the server's answers on the paged data, keyed by rate
 * id, since the pages are not reloaded after a change.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.*
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.list.*
import org.cyvolor.shikiapp.utils.navigation.Screen

/** A rate: its title and the episodes or chapters counted. */
class Rate(val id: Int, val content: BasicContent, val count: Int)

class UserRatesViewModel(handle: SavedStateHandle) : ViewModel() {
    val id = handle.toRoute<Screen.UserRates>().id

    /** Whether the list is the signed-in user's own. */
    val response = MutableStateFlow<Response<Boolean>>(Response.Loading)

    /** Whether a +1 is saving. */
    val saving = MutableStateFlow(false)

    /** Counts that +1 changed, by rate id. */
    val counts = MutableStateFlow(mapOf<Int, Int>())
    /**
     * Both pagers are built at creation and cached in the view model's scope.
     */
    val anime = rates("anime_rates")
    val manga = rates("manga_rates")

    init {
        loadData()
    }

    /**
     * With no stored token the result is false and whoami is not called; a failed whoami gives
     * Error.
     */
    fun loadData() = load(response) { preferences.token != null && api.whoami().id == id }

    /**
     * An entry without an anime must have a manga, or !! throws and that page fails to load. The
     * count is episodes, then chapters, then 0: episodes 12 gives 12, and both null gives 0.
     */
    private fun rates(kind: String) = pager { page, limit ->
        api.userRates(id, kind, page, limit).map { Rate(it.id, it.anime?.toAnime() ?: it.manga!!.toManga(), it.episodes ?: it.chapters ?: 0) }
    }

    /**
     * saving is one shared flag, so with two overlapping increments the first to finish clears it.
     */
    fun increment(rate: Int) {
        saving.value = true
        viewModelScope.launch {
            // A failed call is swallowed: counts stays as it was and saving is cleared. On success
            // the new value replaces any earlier one for that id; rate 7 answering episodes 4 sets
            // counts[7] to 4.
            runCatching { api.increment(rate) }.onSuccess { counts.value += rate to (it.episodes ?: it.chapters ?: 0) }
            saving.value = false
        }
    }
}
