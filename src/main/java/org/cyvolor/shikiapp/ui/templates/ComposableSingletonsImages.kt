/*
 * Keeps Compose slot lambdas in an object so the same instances are passed on every composition,
 * covering the error and success states of a Coil subcompose image and a poster title.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope
import org.cyvolor.shikiapp.R

internal object ComposableSingletonsImages {
    /**
     * Ignores the error detail and fills the image bounds with a surface-variant box, centering
     * the bad-image icon at three quarters of that size.
     */
    val errorContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = { _ ->
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            VectorIcon(R.drawable.vector_bad, modifier = Modifier.fillMaxSize(fraction = .75F), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /**
     * Draws the loaded painter unchanged.
     */
    val successContent: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit = { _ -> SubcomposeAsyncImageContent() }

    val posterTitle: @Composable () -> Unit = { Text(text = stringResource(R.string.text_poster)) }
}
