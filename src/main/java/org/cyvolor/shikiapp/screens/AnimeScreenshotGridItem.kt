/*
 * Draws one screenshot cell of a lazy grid: the URL at items[index], filling the cell's width, and
 * a tap that reports that same index to onShowScreenshot. Because the class is itself a composable
 * (LazyGridItemScope, Int) -> Unit, an instance can be passed wherever grid item content of that
 * shape is expected.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage

class AnimeScreenshotGridItem(
    private val items: List<String>,
    private val onShowScreenshot: (Int) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {

    /**
     * The grid's index picks the URL, so it must lie in 0 until items.size, or items[index]
     * throws.
     */
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // Width fills the cell and height follows 16:9. Crop fills that box and
        // cuts the edges of images with another ratio.
        AnimatedAsyncImage(
            model = items[index],
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clickable { onShowScreenshot(index) },
            contentScale = ContentScale.Crop
        )
    }
}
