/*
 * Builds character and person pages into one People shape. Each subclass passes a loader that
 * fetches its answer and maps it through people. PeopleViewModel runs that loader at creation and
 * on each retry.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.MutableStateFlow
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.list.*
import org.cyvolor.shikiapp.utils.CommentContent
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.utils.parseComment

/** A character's or person's page; [lists] maps a title's string id to its list. */
class People(val names: List<String>, val poster: String?, val description: List<CommentContent>, val lists: Map<Int, List<BasicContent>>)

/** Loads the page that [get] builds. */
open class PeopleViewModel(private val get: suspend () -> People) : ViewModel() {
    val response = MutableStateFlow<Response<People>>(Response.Loading)

    init {
        loadData()
    }

    /**
     * get runs again on each call, so a retry refetches from the API.
     */
    fun loadData() = load(response, get)
}

/**
 * Drops null names, makes the poster absolute, parses the HTML, and leaves out empty lists. toMap
 * keeps vararg order, so sections keep the order given. For example, a person with no works ends
 * up with only the characters entry.
 */
private fun people(names: List<String?>, poster: String, html: String?, vararg lists: Pair<Int, List<BasicContent>>) =
    People(names.filterNotNull(), absoluteUrl(poster), parseComment(html), lists.toMap().filterValues { it.isNotEmpty() })

/**
 * The id is read from the route each time the loader runs; the lambda runs in viewModelScope
 * through load.
 */
class CharacterViewModel(handle: SavedStateHandle) : PeopleViewModel({
    api.character(handle.toRoute<Screen.Character>().id).run {
        people(
            listOf(name, russian), image.original, descriptionHtml,
            R.string.text_seyu to seyu.map { it.toBasic(Screen.Person(it.id)) },
            R.string.text_anime to animes.map { it.toAnime() },
            R.string.text_manga to mangas.map { it.toManga() }
        )
    }
})

/**
 * A person has no description, so null is passed, and jobTitle joins the names. Works prefer the
 * anime over the manga and drop entries with neither; characters are flattened across roles with
 * duplicates kept.
 */
class PersonViewModel(handle: SavedStateHandle) : PeopleViewModel({
    api.person(handle.toRoute<Screen.Person>().id).run {
        people(
            listOf(name, russian, jobTitle), image.original, null,
            R.string.text_works to works.mapNotNull { it.anime?.toAnime() ?: it.manga?.toManga() },
            R.string.text_characters to roles.flatMap { it.characters }.map { it.toBasic(Screen.Character(it.id)) }
        )
    }
})
