/*
 * Actions from the club screen, passed to ClubViewModel.clubEventHandler. The object events toggle
 * a flag or start a join or leave call; the classes carry a value.
 */
package org.cyvolor.shikiapp.events

import org.cyvolor.shikiapp.utils.enums.ClubMenu

sealed interface ClubEvent {
    data object ShowComments : ClubEvent
    data object ShowBottomSheet : ClubEvent
    data object ShowClubs : ClubEvent
    /**
     * A null menu clears the picked list.
     */
    data class PickItem(val menu: ClubMenu? = null) : ClubEvent
    /**
     * A null url hides the full image.
     */
    data class ShowFullImage(val url: String? = null) : ClubEvent
    data object JoinClub : ClubEvent
    data object LeaveClub : ClubEvent
}
