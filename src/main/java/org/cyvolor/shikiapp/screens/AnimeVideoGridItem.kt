/*
 * Draws one video cell of a lazy grid: a thumbnail that opens the video's link through the given
 * UriHandler, with a centered title below it. The grid's index selects the Video from items, and
 * the image and title are stacked in a Column.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.Video
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage

class AnimeVideoGridItem(
    private val items: List<Video>,
    private val handler: UriHandler
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Looked up once so the image and the title come from the same Video. An index outside 0
        // until items.size throws here.
        val video = items[index]
        // Puts a 4 dp gap between the thumbnail and the title.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Grid thumbnails keep the row item's 172:130 shape. Only the image is
            // clickable.
            AnimatedAsyncImage(
                model = video.imageUrl,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(ratio = 172f / 130f)
                    .clip(MaterialTheme.shapes.small)
                    .clickable { handler.openUri(video.videoUrl) },
                contentScale = ContentScale.Crop
            )
            // minLines and maxLines are both 2, so every title takes two lines' height. A one-word
            // name is padded and a long one is cut with an ellipsis, which keeps cells in a row
            // equally tall. A null name shows the text_unknown string instead.
            Text(
                text = video.name ?: stringResource(R.string.text_unknown),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.titleSmall,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )
        }
    }
}
