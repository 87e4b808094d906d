/*
 * Pages the news forum's topics, cached in the view model.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import org.cyvolor.shikiapp.di.api

class NewsViewModel : ViewModel() {
    val news = pager { page, limit -> api.news(page, limit) }
}
