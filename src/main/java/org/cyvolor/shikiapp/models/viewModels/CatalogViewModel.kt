/*
 * Catalog browsing: state holds the kind and search text, and every change starts a fresh pager
 * for that query.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.*
import androidx.paging.cachedIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.models.ui.list.*

enum class CatalogKind(val path: String, val title: Int) {
    // path is the URL segment for Api.catalog; title is a string resource id.
    ANIME("animes", R.string.text_anime),
    MANGA("mangas", R.string.text_manga),
    RANOBE("ranobe", R.string.text_ranobe)
}

data class CatalogState(val kind: CatalogKind = CatalogKind.ANIME, val search: String = "")

class CatalogViewModel : ViewModel() {
    val state = MutableStateFlow(CatalogState())

    /**
     * flatMapLatest drops the old pager when kind or search changes, so only the latest query
     * loads. A blank search becomes null, so no search parameter is sent. cachedIn keeps the pages
     * across recompositions.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val content = state.flatMapLatest { (kind, search) ->
        pages { page, limit ->
            api.catalog(kind.path, page, limit, search.ifBlank { null }).map {
                // Each item pairs the raw entry with its UI form: ANIME shows seasons, while MANGA
                // and RANOBE show the year only.
                it to if (kind == CatalogKind.ANIME) it.toAnime() else it.toManga()
            }
        }
    }.cachedIn(viewModelScope)
}
