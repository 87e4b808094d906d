/*
 * List entries shared by the screens, each with an id, title, absolute poster and navigation
 * route. The to* extensions build them from API answers and pick the route. Season turns an ISO
 * date into a localized label, read during composition through string resources.
 */
package org.cyvolor.shikiapp.models.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.models.data.ClubData
import org.cyvolor.shikiapp.models.data.ContentShort
import org.cyvolor.shikiapp.utils.navigation.Screen

/** A list entry that opens [route]. */
open class BasicContent(val id: Int, val title: String, val poster: String?, val route: Screen)

/** An anime or manga entry with its season. */
class Content(id: Int, title: String, poster: String?, route: Screen, val season: Season) :
    BasicContent(id, title, poster, route)

/** When a title came out: "Spring 2024" for anime, the year alone for manga. */
class Season(private val date: String?, private val yearOnly: Boolean) {
    /**
     * Composable because stringResource needs the composition's resources, so call it only from UI
     * code.
     */
    @Composable
    fun asString(): String {
        if (date.isNullOrEmpty()) return stringResource(R.string.text_unknown)
        // The date must start yyyy-MM. For 2024-04-05 the year is 2024 and the month 4, which
        // gives spring.
        val year = date.take(4)
        if (yearOnly) return year
        // substring(5, 7) throws on a date shorter than seven characters, and toInt throws when
        // those two characters are not digits.
        val season = when (date.substring(5, 7).toInt()) {
            // December is winter with its own year: 2023-12-20 shows as winter 2023, and
            // 2024-01-10 as winter 2024.
            12, 1, 2 -> R.string.text_winter
            3, 4, 5 -> R.string.text_spring
            6, 7, 8 -> R.string.text_summer
            else -> R.string.text_fall
        }
        return stringResource(season) + " " + year
    }
}

/**
 * The caller supplies the route, because a ContentShort can be a character, a person or a title.
 */
fun ContentShort.toBasic(route: Screen) = BasicContent(id, name, absoluteUrl(image.original), route)

/**
 * Anime seasons use airedOn only.
 */
fun ContentShort.toAnime() =
    Content(id, name, absoluteUrl(image.original), Screen.Anime(id), Season(airedOn, false))

/**
 * Manga and ranobe show the year only, falling back to releasedOn when airedOn is null; both open
 * Screen.Manga.
 */
fun ContentShort.toManga() =
    Content(id, name, absoluteUrl(image.original), Screen.Manga(id), Season(airedOn ?: releasedOn, true))

/**
 * BasicContent.id gets the Int conversion, while the route keeps the club's Long id.
 */
fun ClubData.toBasic() = BasicContent(id.toInt(), name, absoluteUrl(logo.original), Screen.Club(id))
