/*
 * Renders one related entry of a lazy list, picked by index, as a RelatedCard. The card gets the
 * title, the poster, a relation label and a click handler built from the related item.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import org.cyvolor.shikiapp.models.ui.Related

internal class RelatedItem(private val items: List<Related>, private val onNavigate: (Any) -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val related = items[index]
        // Falls back to the localized relation kind when no relation text is given.
        val relation = if (related.relationText.isEmpty()) {
            // kind.title is used as a string resource id and is resolved for the current
            // configuration.
            stringResource(related.kind.title)
        } else {
            related.relationText
        }
        // Created here and handed to RelatedCard; it is remembered so the same source survives
        // recomposition.
        val interaction = remember { MutableInteractionSource() }
        // Keyed on the callback and the related item, so the handler is rebuilt only when either
        // one changes.
        val onClick = remember(onNavigate, related) { RelatedClick(onNavigate, related) }
        RelatedCard(
            related.title,
            related.poster,
            relation,
            interaction,
            onClick
        )
    }
}
