/*
 * Renders one row of a lazy list, picked by index from the given content list. It draws the row
 * with BasicContentItem and attaches a click handler built from both navigation callbacks and the
 * item.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import org.cyvolor.shikiapp.models.ui.list.BasicContent

// List item of the favourites dialog: poster and title, opens the entry on click.
internal class DialogFavouritesItem(
    private val items: List<BasicContent>,
    private val onNavigate: (Any) -> Unit,
    private val navigate: (Any) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items; an index outside that range throws.
        val item = items[index]
        // Keyed on both callbacks and the item, so the handler object is rebuilt only when one of
        // them changes and the clickable modifier stays the same across recompositions.
        val onClick = remember(onNavigate, navigate, item) {
            DialogFavouritesClick(onNavigate, navigate, item)
        }
        BasicContentItem(
            item.title,
            item.poster,
            modifier = Modifier.clickable(onClick = onClick)
        )
    }
}
