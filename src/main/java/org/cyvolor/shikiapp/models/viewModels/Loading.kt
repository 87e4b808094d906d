package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.models.states.Response

const val PAGE_SIZE = 10

/** Pages of an API list by page number (from 1), cached in the view model. */
fun <T : Any> ViewModel.pager(load: suspend (page: Int, limit: Int) -> List<T>): Flow<PagingData<T>> =
    pages(load).cachedIn(viewModelScope)

/** Pages of an API list by page number (from 1); a short page is the last one. Uncached, for flatMapLatest. */
fun <T : Any> pages(load: suspend (page: Int, limit: Int) -> List<T>): Flow<PagingData<T>> =
    Pager(PagingConfig(PAGE_SIZE, initialLoadSize = PAGE_SIZE, enablePlaceholders = false)) {
        object : PagingSource<Int, T>() {
            override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

            override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
                val page = params.key ?: 1
                return try {
                    val items = load(page, params.loadSize)
                    LoadResult.Page(items, if (page == 1) null else page - 1, if (items.size < params.loadSize) null else page + 1)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    LoadResult.Error(e)
                }
            }
        }
    }.flow

/** Loads [block] into [response]: Loading, then Success or Error. */
fun <T> ViewModel.load(response: MutableStateFlow<Response<T>>, block: suspend () -> T) {
    response.value = Response.Loading
    viewModelScope.launch {
        response.value = try {
            Response.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Response.Error
        }
    }
}
