/*
 * Shared Compose building blocks: icons, network images, state screens, and list and grid items.
 * Network images go through one helper that fills the success and error slots from
 * ComposableSingletonsImages, and the list, grid and card items draw their posters through it.
 * AnimatedScreen picks the loading, error or content screen from a Response value, so screens that
 * load data only supply the content for the success case. Full-screen pieces such as the poster
 * dialog use the shared back icon to dismiss.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.SubcomposeAsyncImage
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.states.Response

/**
 * Draws a drawable resource as a decorative icon with no content description, tinted with the
 * current content colour unless a tint is given.
 */
@Composable
fun VectorIcon(
    @DrawableRes vectorRes: Int,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current
) = Icon(painterResource(vectorRes), null, modifier, tint)

/** An image from the network with the error and success slots of [ComposableSingletonsImages]. */
@Composable
fun AnimatedAsyncImage(
    model: Any?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = 1f
) = SubcomposeAsyncImage(
    model = model,
    contentDescription = null,
    modifier = modifier,
    success = ComposableSingletonsImages.successContent,
    error = ComposableSingletonsImages.errorContent,
    contentScale = contentScale,
    alpha = alpha
)

/** The poster over the whole screen, zoomable. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogPoster(poster: String?, onDismiss: () -> Unit) {
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = ComposableSingletonsImages.posterTitle,
                    navigationIcon = { NavigationIcon(onDismiss) }
                )
            }
        ) { padding ->
            ZoomableAsyncImage(poster, null, Modifier.fillMaxSize().padding(padding))
        }
    }
}

/**
 * A centred progress indicator that fills the space it is given.
 */
@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * An error message above a centred retry button; when no retry is given, the button does nothing.
 */
@Composable
fun ErrorScreen(retry: () -> Unit = {}) {
    Column(
        Modifier.fillMaxSize().padding(8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.text_error_loading))
        Button(retry) { Text(stringResource(R.string.text_retry)) }
    }
}

/**
 * The back arrow of the top bars; the dialogs and panels here pass their close action as onClick.
 */
@Composable
fun NavigationIcon(onClick: () -> Unit) {
    IconButton(onClick) {
        Icon(painterResource(R.drawable.vector_back), stringResource(R.string.text_back))
    }
}

/** Shows loading, the error with [retry], or [content] for the loaded data. */
@Composable
fun <T> AnimatedScreen(response: Response<T>, retry: () -> Unit, content: @Composable (T) -> Unit) {
    // The content animates when the response changes, e.g. from Loading to Success.
    AnimatedContent(response) {
        when (it) {
            Response.Loading -> LoadingScreen()
            Response.Error -> ErrorScreen(retry)
            is Response.Success -> content(it.data)
        }
    }
}

/**
 * A list row with a cropped 48 by 68 dp poster and a title cut to two lines; a null subtitle
 * leaves the supporting slot empty.
 */
@Composable
fun BasicContentItem(title: String, poster: String?, modifier: Modifier = Modifier, subtitle: String? = null) {
    ListItem(
        headlineContent = { Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        modifier = modifier,
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = {
            AnimatedAsyncImage(poster, Modifier.size(48.dp, 68.dp), ContentScale.Crop)
        }
    )
}

/** A catalog cell: poster with its score, title, kind and season. */
@Composable
fun CatalogGridItem(
    title: String,
    poster: String?,
    kind: String?,
    score: String?,
    season: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // At 116 dp wide with an aspect ratio of 0.7, the poster is about 166 dp tall.
    Column(modifier.width(116.dp).clickable(onClick = onClick)) {
        Box {
            AnimatedAsyncImage(
                poster,
                Modifier.fillMaxWidth().aspectRatio(0.7f).clip(MaterialTheme.shapes.small),
                ContentScale.Crop
            )
            // The score sits over the poster's top end corner.
            score?.let {
                Text(
                    it,
                    Modifier.align(Alignment.TopEnd).padding(4.dp),
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
        // A minimum of two lines keeps short titles as tall as long ones, so the cells of a row
        // line up.
        Text(title, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
        // Kind and season are joined with a dot, e.g. "TV" and "spring" give "TV · spring". When
        // one is null only the other shows, and when both are null the line is left out.
        listOfNotNull(kind, season).takeIf { it.isNotEmpty() }?.let {
            Text(it.joinToString(" · "), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** A related title: poster, how it relates, and its name. */
@Composable
fun RelatedCard(
    title: String,
    poster: String?,
    relation: String,
    interaction: MutableInteractionSource,
    onClick: () -> Unit
) {
    // The card's presses go to the interaction source the caller passes in.
    Card(onClick, Modifier.width(260.dp), interactionSource = interaction) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AnimatedAsyncImage(poster, Modifier.size(60.dp, 84.dp), ContentScale.Crop)
            Column(Modifier.padding(4.dp)) {
                Text(relation, style = MaterialTheme.typography.labelMedium)
                Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
