/*
 * Opens one news topic: loads it into response and pages its comments under the same id.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.*
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.MutableStateFlow
import org.cyvolor.shikiapp.di.api
import org.cyvolor.shikiapp.models.data.Topic
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.toComment
import org.cyvolor.shikiapp.utils.navigation.Screen

class NewsDetailViewModel(handle: SavedStateHandle) : ViewModel() {
    private val id = handle.toRoute<Screen.NewsDetail>().id
    val response = MutableStateFlow<Response<Topic>>(Response.Loading)
    /**
     * The topic id doubles as commentable_id, widened to Long. This pager starts at creation and
     * is not rebuilt by loadData.
     */
    val comments = pager { page, limit -> api.comments(id.toLong(), page, limit).map { it.toComment() } }

    init {
        loadData()
    }

    fun loadData() = load(response) { api.topic(id) }
}
