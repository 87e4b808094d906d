/*
 * Drives the club page. loadData fetches the club and builds its paged lists, state holds the
 * toggles and the picked menu, and content pages the list for that menu. Screen events go through
 * clubEventHandler. Joining or leaving posts to the API, updates isMember on success and sends a
 * toast string id through joinChannel. loadData, the handler and the membership calls all write
 * state, and content reacts to its menu.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.*
import androidx.navigation.toRoute
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.events.ClubEvent
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.states.ClubState
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.*
import org.cyvolor.shikiapp.models.ui.list.*
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.jsoup.Jsoup

class ClubViewModel(handle: SavedStateHandle) : ViewModel() {
    /**
     * toRoute reads the Screen.Club arguments that navigation stored in the handle.
     */
    private val id = handle.toRoute<Screen.Club>().id
    val response = MutableStateFlow<Response<Club>>(Response.Loading)
    val state = MutableStateFlow(ClubState())
    /**
     * A rendezvous channel: send suspends until the screen collects, and receiveAsFlow hands each
     * message to one collector only.
     */
    private val joinMessages = Channel<Int>()

    /** String ids of the join and leave results, shown as toasts. */
    val joinChannel = joinMessages.receiveAsFlow()

    /** Items of the last picked anime, manga, ranobe or characters menu. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val content = state.mapNotNull { state ->
        when (state.menu) {
            // mapNotNull skips menus without a content kind, so picking members or images keeps
            // the last content list. distinctUntilChanged stops a repeated pick of the same kind,
            // or any other state change, from restarting the pager.
            ClubMenu.ANIME -> "animes"
            ClubMenu.MANGA -> "mangas"
            ClubMenu.RANOBE -> "ranobe"
            ClubMenu.CHARACTERS -> "characters"
            else -> null
        }
    }.distinctUntilChanged().flatMapLatest { kind ->
        pages { page, limit ->
            api.clubContent(id, kind, page, limit).map {
                // The cast gives both branches the common type BasicContent, since toAnime and
                // toManga return Content. Ranobe falls through to toManga.
                when (kind) {
                    "animes" -> it.toAnime()
                    "characters" -> it.toBasic(Screen.Character(it.id))
                    else -> it.toManga()
                } as BasicContent
            }
        }
    }.cachedIn(viewModelScope)

    init {
        loadData()
    }

    /**
     * Each run, including a retry, replaces response and builds new pager flows.
     */
    fun loadData() = load(response) {
        val club = api.club(id)
        // Seeds isMember from the server, overwriting any join or leave made earlier on this
        // screen.
        state.update { it.copy(isMember = club.isMember) }
        // The description HTML is reduced to plain text by Jsoup, and a null description gives an
        // empty string. A club without topicId gets an empty comments flow.
        Club(
            id = club.id,
            name = club.name,
            image = absoluteUrl(club.logo.original),
            description = Jsoup.parse(club.descriptionHtml.orEmpty()).text(),
            isMember = club.isMember,
            members = pager { page, limit -> api.clubMembers(id, page, limit).map { it.withAbsoluteAvatar() } },
            images = pager { page, limit ->
                api.clubImages(id, page, limit).map {
                    // absoluteUrl returns null only for null or empty input, so the !! needs both
                    // urls to be non-empty.
                    ClubImages(it.id, absoluteUrl(it.mainUrl)!!, absoluteUrl(it.originalUrl)!!)
                }
            },
            clubs = pager { page, limit -> api.clubClubs(id, page, limit).map { it.toBasic() } },
            comments = club.topicId?.let { topic ->
                pager { page, limit -> api.comments(topic, page, limit).map { it.toComment() } }
            } ?: flowOf(PagingData.empty())
        )
    }

    fun clubEventHandler(event: ClubEvent) {
        when (event) {
            // The Show* events toggle, so sending the same event twice restores the old value.
            ClubEvent.ShowComments -> state.update { it.copy(showComments = !it.showComments) }
            ClubEvent.ShowBottomSheet -> state.update { it.copy(showBottomSheet = !it.showBottomSheet) }
            // Toggles the clubs list and always closes the bottom sheet, even when the list is
            // being hidden.
            ClubEvent.ShowClubs -> state.update { it.copy(showClubs = !it.showClubs, showBottomSheet = false) }
            is ClubEvent.PickItem -> state.update { it.copy(menu = event.menu) }
            is ClubEvent.ShowFullImage -> state.update { it.copy(showFullImage = event.url != null, image = event.url) }
            // Only state.isMember changes on success; the loaded Club keeps its isMember until the
            // next load.
            ClubEvent.JoinClub -> membership(true, R.string.text_joined_club) { api.joinClub(id) }
            ClubEvent.LeaveClub -> membership(false, R.string.text_left_club) { api.leaveClub(id) }
        }
    }

    /**
     * Runs call. On success it sets isMember to member and reports message; any exception reports
     * text_error_loading and leaves isMember unchanged.
     */
    private fun membership(member: Boolean, message: Int, call: suspend () -> Unit) {
        viewModelScope.launch {
            val result = try {
                call()
                state.update { it.copy(isMember = member) }
                message
            } catch (e: Exception) {
                R.string.text_error_loading
            }
            // Sent after the state update, so the toast arrives once isMember already shows the
            // new value.
            joinMessages.send(result)
        }
    }
}
