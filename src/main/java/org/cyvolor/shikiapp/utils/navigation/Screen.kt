/*
 * Declares every destination of the navigation graph as a serializable route type, plus a
 * bottom-bar visibility holder shared through composition. Destinations without arguments are
 * objects, and those carrying an id or code are data classes whose fields become route arguments.
 * BarVisibility holds Compose state, so any composable reading isVisible recomposes after show()
 * or hide().
 */
package org.cyvolor.shikiapp.utils.navigation

import androidx.compose.runtime.*
import kotlinx.serialization.Serializable

/** Every destination of the navigation graph. */
@Serializable
sealed interface Screen {
    @Serializable data object Catalog : Screen
    @Serializable data object Calendar : Screen
    @Serializable data object News : Screen
    @Serializable data object Profile : Screen
    /** Only the pattern type of Profile's sign-in deep link. */
    @Serializable data class Login(val code: String) : Screen
    @Serializable data class Anime(val id: Int) : Screen
    @Serializable data class Manga(val id: Int) : Screen
    @Serializable data class Character(val id: Int) : Screen
    @Serializable data class Person(val id: Int) : Screen
    @Serializable data class User(val id: Int) : Screen
    /**
     * Club ids are Long while the other ids are Int, so a Club route needs a Long argument.
     */
    @Serializable data class Club(val id: Long) : Screen
    @Serializable data class NewsDetail(val id: Int) : Screen
    @Serializable data class UserRates(val id: Int) : Screen
}

/** Whether the bottom bar shows. */
class BarVisibility {
    /**
     * Starts true, and only show() and hide() change it.
     */
    var isVisible by mutableStateOf(true)
        private set

    fun show() {
        isVisible = true
    }

    fun hide() {
        isVisible = false
    }
}

/**
 * Readers with no provider in scope get the factory's default instance, which starts visible.
 */
val LocalBarVisibility = compositionLocalOf { BarVisibility() }
