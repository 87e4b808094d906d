/*
 * Everything an anime or manga page shows, built in one pass by ContentViewModel.loadData. Only
 * comments keep loading later, page by page.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.data.ContentDetail
import org.cyvolor.shikiapp.models.ui.list.BasicContent

class ContentDetails(
    val detail: ContentDetail,
    val screenshots: List<String>,
    val videos: List<Video>,
    val related: List<Related>,
    val characters: List<BasicContent>,
    val authors: List<BasicContent>,
    val comments: Flow<PagingData<Comment>>
)
