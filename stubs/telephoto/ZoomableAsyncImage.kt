// Stand-in for telephoto's coil3 module (zoomable-image-coil3), which the Maven registry does not
// serve: ZoomableAsyncImage built on the served zoomable-image with a coil3 painter.
package me.saket.telephoto.zoomable.coil3

import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import coil3.compose.*
import coil3.request.ImageRequest
import kotlinx.coroutines.flow.Flow
import me.saket.telephoto.zoomable.*

@Composable
fun ZoomableAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    state: ZoomableImageState = rememberZoomableImageState(),
    contentScale: ContentScale = ContentScale.Fit
) {
    val context = LocalPlatformContext.current
    val painter = rememberAsyncImagePainter(
        remember(model) { ImageRequest.Builder(context).data(model).size(coil3.size.Size.ORIGINAL).build() }
    )
    val source = remember(painter) {
        object : ZoomableImageSource {
            @Composable
            override fun resolve(canvasSize: Flow<Size>): ZoomableImageSource.ResolveResult {
                val loaded by painter.state.collectAsState()
                return ZoomableImageSource.ResolveResult(
                    delegate = if (loaded is AsyncImagePainter.State.Success) {
                        // Always draws the whole painter with no subsampling, unlike telephoto's
                        // coil module, which can decode large images in tiles.
                        ZoomableImageSource.PainterDelegate(painter)
                    } else null
                )
            }
        }
    }
    ZoomableImage(source, contentDescription, modifier, state, contentScale = contentScale)
}
