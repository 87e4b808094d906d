/*
 * Draws one content entry of a lazy list, picked by index, with BasicContentItem. It passes the
 * title, the poster, a remembered click handler and, for Content entries only, a season label.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Content

internal class ProfilesFullItem(private val items: List<BasicContent>, private val onNavigate: (Any) -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Keyed on the callback and the item, so the handler is recreated only when either one
        // changes.
        val onClick = remember(onNavigate, item) { ProfilesFullClick(onNavigate, item) }
        BasicContentItem(
            item.title,
            item.poster,
            modifier = Modifier.clickable(onClick = onClick),
            // Only full content entries carry a season to show.
            if (item is Content) {
                item.season.asString()
            } else {
                // Any other BasicContent type passes null as the season argument.
                null
            }
        )
    }
}
