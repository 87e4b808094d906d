/*
 * Row-list form of the video item: a fixed 172×130 dp thumbnail of items[index], clipped to the
 * theme's small shape, that hands the video's link to the UriHandler when tapped. It shows no
 * title, unlike the grid cell.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

import org.cyvolor.shikiapp.models.ui.Video
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage

class AnimeVideoItem(
    private val items: List<Video>,
    private val handler: UriHandler
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val video = items[index]
        AnimatedAsyncImage(
            model = video.imageUrl,
            modifier = Modifier
                .size(width = 172.dp, height = 130.dp)
                .clip(MaterialTheme.shapes.small)
                .clickable {
                    // The tap opens videoUrl, not the imageUrl shown as the thumbnail.
                    handler.openUri(video.videoUrl)
                }
        )
    }
}
