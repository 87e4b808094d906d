/*
 * Fixed sets of screen entries, each tied to its string resource and, for the bottom bar, to its
 * route and icon as well.
 */
package org.cyvolor.shikiapp.utils.enums

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The bottom bar's entries, in order. */
enum class Menu(val route: Screen, @DrawableRes val icon: Int, @StringRes val title: Int) {
    CATALOG(Screen.Catalog, R.drawable.vector_catalog, R.string.text_catalog),
    CALENDAR(Screen.Calendar, R.drawable.vector_calendar, R.string.text_calendar),
    NEWS(Screen.News, R.drawable.vector_news, R.string.text_news),
    PROFILE(Screen.Profile, R.drawable.vector_profile, R.string.text_profile)
}

/** The club page's panels. */
enum class ClubMenu(@StringRes val title: Int) {
    MEMBERS(R.string.text_members),
    ANIME(R.string.text_anime),
    MANGA(R.string.text_manga),
    RANOBE(R.string.text_ranobe),
    CHARACTERS(R.string.text_characters),
    IMAGES(R.string.text_pictures)
}

/** How a related title relates to the one shown (the API's relation_kind). */
enum class RelationKind(@StringRes val title: Int) {
    ADAPTATION(R.string.relation_adaptation),
    SEQUEL(R.string.relation_sequel),
    PREQUEL(R.string.relation_prequel),
    SIDE_STORY(R.string.relation_side_story),
    OTHER(R.string.relation_other);

    companion object {
        /**
         * Matches names ignoring case, e.g. "sequel" gives SEQUEL and "side_story" gives
         * SIDE_STORY; null or any unknown kind gives OTHER.
         */
        fun of(kind: String?) = entries.firstOrNull { it.name.equals(kind, true) } ?: OTHER
    }
}
