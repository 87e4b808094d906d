/*
 * Holds the state behind a user page, and on the signed-in user's own profile also the mail and
 * chat. Construction reads the route's "code" and "id" arguments. loadData turns a code into a
 * stored token when none is stored, resolves the signed-in id into me, then fetches the user,
 * favourites and clubs into response. Each message action goes through act, which runs the
 * request, then the UI's refresh callback, then recounts unread mail on the own profile. Setting
 * chat switches messages to that user's paged dialog.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.*
import androidx.paging.cachedIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.di.*
import org.cyvolor.shikiapp.models.data.*
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.*
import org.cyvolor.shikiapp.utils.navigation.Screen

const val CLIENT_ID = "shikiapp-client"

/** A user page (Screen.User) or, without an id, the signed-in user's Profile (Success(null): signed out). */
class UserViewModel(handle: SavedStateHandle) : ViewModel() {
    private val code = handle.get<String>("code")
    private val id = handle.get<Int>("id")
    /**
     * A route without an id means the signed-in user's own profile; that enables unread counting
     * and the mail panel.
     */
    val own = id == null
    /**
     * Stays 0 while signed out; UserPage hides the write-message entry when me is 0 or equals the
     * shown user's id.
     */
    var me = 0
    val response = MutableStateFlow<Response<User?>>(Response.Success(null))
    val unread = MutableStateFlow(0)
    val chat = MutableStateFlow<UserBasic?>(null)
    val dialogs = pager { page, limit -> api.dialogs(page, limit) }
    /**
     * The lambda reads me each time it runs, not when the pager is built.
     */
    val notifications = pager { page, limit -> api.messages(me, "notifications", page, limit) }

    @OptIn(ExperimentalCoroutinesApi::class)
    val messages = chat.filterNotNull().flatMapLatest { user ->
        pages { page, limit -> api.dialog(user.id, page, limit) }
    }.cachedIn(viewModelScope)

    init {
        // A signed-out own profile with no code skips loading and keeps Success(null), which
        // ProfileScreen treats as signed out.
        if (!own || code != null || preferences.token != null) loadData()
    }

    fun loadData() = load(response) {
        // The token request uses the same client id and redirect URI as the authorize URL in
        // ProfileScreen, and runs only when no token is stored yet.
        if (preferences.token == null && code != null) preferences.token = api.token(code, CLIENT_ID, "app://login").accessToken
        if (preferences.token != null) me = api.whoami().id
        if (own) count()
        // The own profile has no id, so it loads the user resolved by whoami on the line above.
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
        // Sums both unread kinds; 2 messages and 3 notifications give a badge of 5.
        unread.value = api.unread(me).run { messages + notifications }
    }

    /** Private messages too, so the unread count drops to zero. */
    fun readAll(after: () -> Unit) = act(after) {
        api.readAll("notifications")
        api.readAll("private")
    }

    fun deleteAll(after: () -> Unit) = act(after) { api.deleteAll("notifications") }

    fun markRead(id: Int, after: () -> Unit) = act(after) { api.markRead(MessageIds(listOf(id))) }

    fun deleteMessage(id: Int, after: () -> Unit) = act(after) { api.deleteMessage(id) }

    fun deleteDialog(userId: Int, after: () -> Unit) = act(after) { api.deleteDialog(userId) }

    fun send(text: String, after: () -> Unit) {
        val to = chat.value ?: return
        // Does nothing when no chat is open or the text is blank; the sender is me and the
        // recipient is the open chat's user.
        if (text.isNotBlank()) act(after) { api.sendMessage(NewMessage(MessageBody(text, me, to.id))) }
    }

    /** Runs [call], then [after] (the UI's list refresh), and recounts the unread messages. */
    private fun act(after: () -> Unit, call: suspend () -> Unit) {
        viewModelScope.launch {
            // If any step throws, the rest are skipped and the failure is swallowed. after
            // therefore runs only once call has succeeded.
            runCatching {
                call()
                after()
                if (own) count()
            }
        }
    }

    fun signOut() {
        // me is left as it is. Resetting response to Success(null) is what switches ProfileScreen
        // back to the sign-in button.
        preferences.token = null
        response.value = Response.Success(null)
    }
}
