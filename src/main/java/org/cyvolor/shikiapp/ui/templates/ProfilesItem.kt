/*
 * Renders one profile in a lazy row as a 72 dp wide column holding a round, cropped avatar above a
 * centred title. The whole column takes the clicks, but its own indication is switched off. The
 * shared interaction source feeds a ripple drawn only on the clipped avatar, so press feedback
 * follows the circle rather than the column's rectangle.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import org.cyvolor.shikiapp.models.ui.list.BasicContent

internal class ProfilesItem(private val items: List<BasicContent>, private val onNavigate: (Any) -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index lies outside items.
        val item = items[index]
        // Shared by the clickable column and the avatar so the ripple is drawn on the round image.
        val interaction = remember { MutableInteractionSource() }
        // Keyed on the callback and the item, so a new handler is built only when either one
        // changes.
        val onClick = remember(onNavigate, item) { ProfilesClick(onNavigate, item) }
        Column(
            modifier = Modifier.width(72.dp)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick
                ),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The modifier order matters here: clip comes before indication, so the ripple is
            // confined to the circle. The size equals the column width, so the avatar fills the
            // column edge to edge.
            AnimatedAsyncImage(
                item.poster,
                modifier = Modifier.size(72.dp)
                    .clip(CircleShape)
                    .border(width = 0.4.dp, color = MaterialTheme.colorScheme.onSurfaceVariant, shape = CircleShape)
                    .indication(interaction, ripple()),
                contentScale = ContentScale.Crop
            )
            // Setting minLines and maxLines both to 2 gives every title the same height, so items
            // in the row line up even when a name fits on one line; longer names are cut with an
            // ellipsis.
            Text(
                text = item.title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                minLines = 2,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
