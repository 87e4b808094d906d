/*
 * Row-list form of the screenshot item: it draws items[index] as a fixed-size thumbnail with the
 * theme's small rounded shape and passes the tapped index to onShow. As a composable
 * (LazyItemScope, Int) -> Unit, an instance fits lazy list item content.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage

class AnimeScreenshotItem(
    private val items: List<String>,
    private val onShow: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // 172×97 dp is close to 16:9 (172 × 9 / 16 = 96.75). Clipping comes before clickable so
        // the touch area and ripple stay inside the rounded corners.
        AnimatedAsyncImage(
            model = items[index],
            modifier = Modifier
                .size(width = 172.dp, height = 97.dp)
                .clip(MaterialTheme.shapes.small)
                .clickable { onShow(index) }
        )
    }
}
