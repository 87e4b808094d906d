package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.MutableStateFlow
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.models.data.ContentShort
import org.cyvolor.shikiapp.models.data.Image
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.People
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.toAnime
import org.cyvolor.shikiapp.models.ui.list.toBasic
import org.cyvolor.shikiapp.models.ui.list.toManga
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.utils.parseComment

/** Loads the page that [get] builds. */
open class PeopleViewModel(private val get: suspend () -> People) : ViewModel() {
    val response = MutableStateFlow<Response<People>>(Response.Loading)

    init {
        loadData()
    }

    fun loadData() = load(response, get)
}

private fun people(names: List<String?>, image: Image, description: String?, vararg lists: Pair<Int, List<BasicContent>>) =
    People(names.filterNotNull(), absoluteUrl(image.original), parseComment(description), lists.toMap().filterValues { it.isNotEmpty() })

class CharacterViewModel(handle: SavedStateHandle) : PeopleViewModel({
    api.character(handle.toRoute<Screen.Character>().id).run {
        people(
            listOf(name, russian), image, descriptionHtml,
            R.string.text_seyu to seyu.map { it.toBasic(Screen.Person(it.id)) },
            R.string.text_anime to animes.map(ContentShort::toAnime),
            R.string.text_manga to mangas.map(ContentShort::toManga)
        )
    }
})

class PersonViewModel(handle: SavedStateHandle) : PeopleViewModel({
    api.person(handle.toRoute<Screen.Person>().id).run {
        people(
            listOf(name, russian, jobTitle), image, null,
            R.string.text_works to works.mapNotNull { it.anime?.toAnime() ?: it.manga?.toManga() },
            R.string.text_characters to roles.flatMap { it.characters }.map { it.toBasic(Screen.Character(it.id)) }
        )
    }
})
