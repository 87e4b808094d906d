package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.toAnime
import org.cyvolor.shikiapp.models.ui.list.toBasic
import org.cyvolor.shikiapp.models.ui.list.toManga
import org.cyvolor.shikiapp.utils.navigation.Screen

const val CLIENT_ID = "shikiapp-client"

/** A user page (Screen.User) or, without an id, the signed-in user's Profile (Success(null): signed out). */
class UserViewModel(handle: SavedStateHandle) : ViewModel() {
    private val code = handle.get<String>("code")
    private val id = handle.get<Int>("id")
    val own = id == null
    var me = 0
        private set
    val response = MutableStateFlow<Response<User?>>(Response.Success(null))
    val unread = MutableStateFlow(0)
    val chat = MutableStateFlow<UserBasic?>(null)

    init {
        if (!own || code != null || preferences.token != null) loadData()
    }

    fun loadData() = load(response) {
        if (preferences.token == null && code != null) preferences.token = api.token(code, CLIENT_ID, "app://login").accessToken
        if (preferences.token != null) me = api.whoami().id
        if (own) count()
        val user = api.user(id ?: me)
        val f = api.favourites(user.id)
        User(
            user.id,
            user.nickname,
            absoluteUrl(user.avatar),
            listOfNotNull(user.name, user.sex, user.fullYears?.toString(), user.lastOnline).joinToString(" · "),
            f.animes.map { it.toAnime() } + f.mangas.map { it.toManga() } +
                f.characters.map { it.toBasic(Screen.Character(it.id)) } + f.people.map { it.toBasic(Screen.Person(it.id)) },
            api.userClubs(user.id).map { it.toBasic() }
        )
    }

    private suspend fun count() {
        unread.value = api.unread(me).run { messages + notifications }
    }

    fun signOut() {
        preferences.token = null
        response.value = Response.Success(null)
    }
}
