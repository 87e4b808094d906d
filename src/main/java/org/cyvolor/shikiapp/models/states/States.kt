/*
 * The load state the view models publish through StateFlow, plus the club screen's toggles and
 * derived flags.
 */
package org.cyvolor.shikiapp.models.states

import org.cyvolor.shikiapp.utils.enums.ClubMenu

/** A screen's load state. */
sealed interface Response<out T> {
    data object Loading : Response<Nothing>
    data class Success<T>(val data: T) : Response<T>
    data object Error : Response<Nothing>
}

/**
 * Written only by ClubViewModel: loadData seeds isMember, the event handler sets the toggles, and
 * the join and leave calls update isMember.
 */
data class ClubState(
    val menu: ClubMenu? = null,
    val showClubs: Boolean = false,
    val showComments: Boolean = false,
    val showFullImage: Boolean = false,
    val showBottomSheet: Boolean = false,
    val isMember: Boolean = false,
    val image: String? = null
)

val ClubState.showMembers get() = menu == ClubMenu.MEMBERS
val ClubState.showImages get() = menu == ClubMenu.IMAGES
/**
 * Any picked menu other than members and images counts as content. ClubViewModel.content loads
 * anime, manga, ranobe and characters, and emits nothing for other menus.
 */
val ClubState.showContent get() = menu != null && !showMembers && !showImages
