/*
 * Loads an anime or manga page in one sequential load. The steps are the detail, roles,
 * screenshots and videos (anime only) and related titles, plus a comments pager tied to the
 * title's topic. Any failed call turns the whole page into Error.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.*
import kotlinx.coroutines.flow.MutableStateFlow
import org.cyvolor.shikiapp.di.*
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.*
import org.cyvolor.shikiapp.models.ui.list.*
import org.cyvolor.shikiapp.utils.enums.RelationKind
import org.cyvolor.shikiapp.utils.navigation.Screen

class ContentViewModel(handle: SavedStateHandle, private val isAnime: Boolean) : ViewModel() {
    /**
     * The route must carry an Int argument named id, or this throws at creation.
     */
    private val id = handle.get<Int>("id")!!
    val response = MutableStateFlow<Response<ContentDetails>>(Response.Loading)

    init {
        loadData()
    }

    fun loadData() = load(response) {
        // Path segment for every kind-based call below.
        val kind = if (isAnime) "animes" else "mangas"
        val detail = api.content(kind, id)
        // roles is fetched once and split below. Inside each run, id is the character's or
        // person's own id, taken from the receiver, not the view model's.
        val roles = api.roles(kind, id)
        // Without a topicId, the comments pager returns one empty page, which ends paging at once.
        ContentDetails(
            detail = detail,
            screenshots = if (isAnime) api.screenshots(id).mapNotNull { absoluteUrl(it.original) } else emptyList(),
            videos = if (isAnime) api.videos(id).map { Video(it.name, absoluteUrl(it.imageUrl), it.url) } else emptyList(),
            related = api.related(kind, id).mapNotNull { related ->
                (related.anime?.toAnime() ?: related.manga?.toManga())?.let {
                    // An entry takes the anime if present, else the manga; entries with neither
                    // are dropped. A missing relationRussian gives an empty label.
                    Related(it.title, it.poster, related.relationRussian.orEmpty(), RelationKind.of(related.relationKind), it.route)
                }
            },
            characters = roles.mapNotNull { it.character?.run { toBasic(Screen.Character(id)) } },
            authors = roles.mapNotNull { it.person?.run { toBasic(Screen.Person(id)) } },
            comments = pager { page, limit ->
                detail.topicId?.let { topic -> api.comments(topic, page, limit).map { it.toComment() } }.orEmpty()
            }
        )
    }
}
