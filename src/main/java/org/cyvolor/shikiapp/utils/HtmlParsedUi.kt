/*
 * Renders parsed comment content as Compose UI and opens a full-window image gallery from it.
 * HtmlComment walks the element list and draws each element through RenderContent, which recurses
 * into spoiler and quote children and passes the same image-click and layout callbacks down.
 * Tapping an image stores the flattened image list and the tapped index in the gallery state, then
 * records the image's window bounds. A non-null gallery state makes HtmlComment show
 * ImagesGallery. The gallery runs in a Popup that grows from those bounds to fill the window,
 * pages and zooms images, can download the current one, and shrinks back before it clears the
 * gallery state.
 */
package org.cyvolor.shikiapp.utils

import android.Manifest
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import androidx.core.net.toUri
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import me.saket.telephoto.zoomable.rememberZoomableImageState
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.VectorIcon
import org.cyvolor.shikiapp.utils.data.DataManager
import org.cyvolor.shikiapp.utils.extensions.clickableUrl
import org.cyvolor.shikiapp.utils.extensions.flattenImages
import org.cyvolor.shikiapp.utils.extensions.showToast
import org.cyvolor.shikiapp.utils.permissions.rememberPermissionState

@Composable
fun HtmlComment(commentContent: List<CommentContent>?) {
    // Null means no gallery is open; otherwise it pairs the image list with the page to open.
    // Setting a value shows ImagesGallery below, and setting it back to null removes it.
    val gallery = remember { mutableStateOf<Pair<List<CommentContent.ImageContent>, Int>?>(null) }
    // Holds the tapped image's window-pixel bounds for the gallery's open and close animation.
    val anchorBounds = remember { mutableStateOf(IntRect.Zero) }
    // BoxWithConstraints supplies the available width, which image elements use as the upper bound
    // for their size.
    BoxWithConstraints {
        val containerMaxWidth = maxWidth
        Column {
            // A null list renders an empty column and no gallery can open.
            commentContent?.forEach { item ->
                val handleImageClick = remember(commentContent) {
                    { clickedItem: CommentContent.ImageContent ->
                        val allImages = commentContent.flattenImages()
                        // The list is rebuilt from the whole comment on each tap, so the index
                        // points into the same order the gallery pages use.
                        val index = allImages.indexOf(clickedItem)
                        // This write has to come first, because handleBounds ignores the bounds
                        // while gallery is still null.
                        gallery.value = allImages to index
                    }
                }
                // Each image hands on its bounds when tapped, after it opens the gallery
                val handleBounds = remember {
                    { coordinates: LayoutCoordinates ->
                        if (gallery.value != null) {
                            // Rounded to whole pixels; these bounds seed the scale and offset of
                            // the gallery animation.
                            anchorBounds.value = coordinates.boundsInWindow().roundToIntRect()
                        }
                    }
                }
                // Every top-level element gets the same two callbacks, so images nested in
                // spoilers or quotes open the same gallery.
                RenderContent(
                    state = item,
                    containerMaxWidth = containerMaxWidth,
                    onImageClick = handleImageClick,
                    onLayout = handleBounds
                )
            }
        }
    }
    // Closing only sets the state back to null; ImagesGallery calls this after its shrink
    // animation has played.
    gallery.value?.let { galleryItems ->
        val closeGallery = remember { { gallery.value = null } }
        ImagesGallery(galleryItems, anchorBounds.value, closeGallery)
    }
}

/**
 * Draws one element according to its subtype and recurses for spoiler and quote children, passing
 * containerMaxWidth and both callbacks down unchanged.
 */
@Composable
private fun RenderContent(
    state: CommentContent,
    containerMaxWidth: Dp,
    onImageClick: (CommentContent.ImageContent) -> Unit,
    onLayout: (LayoutCoordinates) -> Unit,
) {
    when (state) {
        is CommentContent.TextContent -> {
            val context = LocalContext.current
            // Stays null until the first layout pass; clickableUrl reads it through getLayout when
            // the text is tapped, not during composition, so it sees the latest layout.
            val textLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
            val getLayout = remember { { textLayoutResult.value } }
            val setLayout =
                remember { { result: TextLayoutResult -> textLayoutResult.value = result } }
            Text(
                text = state.text,
                modifier = Modifier.clickableUrl(context, state.text, getLayout),
                style = MaterialTheme.typography.bodyLarge,
                inlineContent = state.inlineContent,
                onTextLayout = setLayout
            )
        }

        is CommentContent.ImageContent -> {
            val density = LocalDensity.current
            // Height cap for inline images, in dp.
            val maxAllowedHeight = 180.dp
            val imageRatio =
                if (state.height > 0) state.width / state.height else 1f
            var targetWidth =
                minOf(with(density) { state.width.toDp() }, containerMaxWidth)
            // Example: an 800×1600 px image at density 2 is 400 dp wide, capped to a 360 dp
            // container; the ratio 0.5 gives 720 dp height.
            var targetHeight = targetWidth / imageRatio
            // Tall images are capped in height and keep their aspect ratio
            if (targetHeight > maxAllowedHeight) {
                // Continuing the example: 720 dp exceeds 180 dp, so the height becomes 180 dp and
                // the width 180 × 0.5 = 90 dp.
                targetHeight = maxAllowedHeight
                targetWidth = targetHeight * imageRatio
            }
            // Latest placement of this image, refreshed on each layout; null until it is first
            // placed, in which case no bounds are passed on.
            val coordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
            // Keyed on state and onImageClick, so a new element or a new callback rebuilds the
            // lambda.
            val handleClick = remember<() -> Unit>(state, onImageClick) { {
                onImageClick(state)
                // Runs after onImageClick so the gallery state is already set when the bounds
                // handler checks it.
                coordinates.value?.let(onLayout)
            } }
            // Padding is applied inside the fixed size, so the visible image is 8 dp shorter than
            // targetHeight.
            val imageModifier = Modifier.size(width = targetWidth, height = targetHeight)
                .padding(vertical = 4.dp, horizontal = 0.dp).clip(RoundedCornerShape(8.dp))
                .clickable(onClick = handleClick).onGloballyPositioned { coordinates.value = it }
            // Thumbnails load previewUrl; the gallery prefers fullUrl.
            AnimatedAsyncImage(
                model = state.previewUrl,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        }

        is CommentContent.VideoContent -> {
            val context = LocalContext.current
            // Hands the video URL to whatever app handles ACTION_VIEW; keyed on context and state
            // so each video opens its own URL.
            val onVideoClick = remember(context, state) { {
                val intent = Intent(Intent.ACTION_VIEW, state.videoUrl.toUri())
                context.startActivity(intent)
            } }
            // The frame is always 16:9 at full width, whatever the preview's own size; the border
            // uses the same shape as the clip so its outline matches.
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                    .aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp))
                    .border(
                        width = 1.dp,
                        color = MaterialTheme.colorScheme.onSurface,
                        shape = RoundedCornerShape(12.dp)
                    ).clickable(onClick = onVideoClick),
                contentAlignment = Alignment.Center
            ) {
                // The preview is drawn at 0.8 alpha behind the play badge.
                AnimatedAsyncImage(
                    model = state.previewUrl,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = 0.8f
                )
                Surface(
                    modifier = Modifier.size(56.dp),
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.6f)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.vector_play_arrow),
                        contentDescription = stringResource(R.string.text_play_video),
                        tint = Color.White,
                        modifier = Modifier.padding(12.dp)
                    )
                }
                Surface(
                    modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
                    shape = RoundedCornerShape(4.dp),
                    color = Color.Black.copy(alpha = 0.7f)
                ) {
                    // The source string is shown upper-cased in the bottom-end corner.
                    Text(
                        text = state.source.uppercase(),
                        style = MaterialTheme.typography.labelSmall.copy(color = Color.White),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
        }

        is CommentContent.SpoilerContent -> {
            // Starts collapsed; the state is tied to this composition position, so each spoiler
            // opens and closes on its own.
            val isExpanded = remember { mutableStateOf(false) }
            val onSpoilerClick = remember { { isExpanded.value = !isExpanded.value } }
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.08f))
                    .clickable(onClick = onSpoilerClick).padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    VectorIcon(
                        vectorRes = if (isExpanded.value) R.drawable.vector_keyboard_arrow_down else R.drawable.vector_keyboard_arrow_right,
                        modifier = Modifier.size(20.dp),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = state.title,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    )
                }
                // The children are composed only while expanded, and AnimatedVisibility removes
                // them after the exit animation.
                AnimatedVisibility(
                    visible = isExpanded.value
                ) {
                    Column(modifier = Modifier.padding(top = 8.dp)) {
                        // Children reuse the same callbacks, so images inside a spoiler join the
                        // comment's gallery.
                        state.items.forEach { subItem ->
                            RenderContent(subItem, containerMaxWidth, onImageClick, onLayout)
                        }
                    }
                }
            }
        }

        is CommentContent.QuoteContent -> {
            // Only the end corners are rounded, so the quote bar sits flush against a square start
            // edge.
            val quoteContainerModifier = Modifier.fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp).clip(RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 8.dp,
                    bottomEnd = 8.dp,
                    bottomStart = 0.dp
                ))
                    .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.05f))
            // The 16 dp start padding leaves room for the 4 dp bar plus a gap before the quoted
            // content.
            val quoteContentPadding = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 8.dp)
            Box(
                modifier = quoteContainerModifier,
                contentAlignment = Alignment.TopStart
            ) {
                val quoteBarModifier = Modifier.align(Alignment.CenterStart).width(4.dp)
                        .fillMaxHeight().background(MaterialTheme.colorScheme.primary)
                // Drawn first, so the bar lies beneath the column of quoted content.
                Box(modifier = quoteBarModifier)
                Column(modifier = quoteContentPadding) {
                    Text(
                        text = state.author,
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))

                    // Quoted elements go through RenderContent again, so quotes can contain any
                    // element type, including further quotes.
                    state.items.forEach { subItem ->
                        RenderContent(subItem, containerMaxWidth, onImageClick, onLayout)
                    }
                }
            }
        }

        is CommentContent.LineBreakContent -> {
            // A line break becomes an 8 dp vertical gap, not a newline inside a text.
            Spacer(modifier = Modifier.height(8.dp))
        }

        is CommentContent.BanContent -> {
            val context = LocalContext.current
            // Same layout-passing pattern as TextContent, so links in the reason can be tapped.
            val reasonLayout = remember { mutableStateOf<TextLayoutResult?>(null) }
            val getReasonLayout = remember { { reasonLayout.value } }
            val setReasonLayout = remember { { res: TextLayoutResult ->
                reasonLayout.value = res
            } }
            val banContentModifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.4f))
                    .border(
                        1.dp,
                        MaterialTheme.colorScheme.error.copy(alpha = 0.2f),
                        RoundedCornerShape(8.dp)
                    ).padding(12.dp)
            Column(
                modifier = banContentModifier
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AnimatedAsyncImage(
                        model = state.moderatorAvatar,
                        modifier = Modifier.size(24.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = state.moderatorName,
                        style = MaterialTheme.typography.labelLarge.copy(
                            color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold
                        )
                    )
                    // The separator uses onSurface, so only the moderator name is drawn in the
                    // error colour.
                    Text(
                        text = ": ",
                        style = MaterialTheme.typography.labelLarge.copy(
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    )
                }
                Spacer(Modifier.height(4.dp))
                // The reason is rendered as plain text with clickable URLs.
                Text(
                    text = state.reason,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                    ),
                    modifier = Modifier.clickableUrl(context, state.reason, getReasonLayout),
                    onTextLayout = setReasonLayout
                )
            }
        }
    }
}

/**
 * Full-window gallery shown in a Popup; it animates between the tapped thumbnail's bounds and the
 * full window and calls onClose only after the collapse finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ImagesGallery(
    galleryItems: Pair<List<CommentContent.ImageContent>, Int>,
    anchorBounds: IntRect,
    onClose: () -> Unit,
) {
    // startIndex becomes the pager's initial page.
    val (images, startIndex) = galleryItems
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One zoom state per image, created by remember calls in list order, so the number of images
    // must stay the same while the gallery is shown.
    val zoomStates = images.map { rememberZoomableImageState() }
    val pagerState = rememberPagerState(initialPage = startIndex) { images.size }
    // The downloader is created once per gallery and reused for every download.
    val downloader = remember { DataManager(context) }
    val permissionState =
        rememberPermissionState(permission = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // While true, the download button is disabled and shows a spinner instead of its icon.
    var isDownloading by remember { mutableStateOf(false) }
    // False at first, so the first frame draws in the collapsed state; the LaunchedEffect below
    // then flips it to start the growth.
    var isExpanded by remember { mutableStateOf(false) }
    // Plays the collapse animation before the gallery is removed
    fun closeGallery() {
        scope.launch {
            isExpanded = false
            // The 250 ms wait matches the 250 ms collapse tween, so the popup is removed only once
            // the shrink has ended.
            delay(250L)
            onClose()
        }
    }
    // Linear interpolation: fraction 0 gives the receiver, 1 gives target; for example
    // 0.2f.lerpTo(1f, 0.5f) is 0.6.
    fun Float.lerpTo(target: Float, fraction: Float): Float = this + fraction * (target - this)
    // Runs once when the gallery enters composition.
    LaunchedEffect(Unit) { isExpanded = true }
    fun onDownloadClick() {
        // Without the permission only the request is launched; the download happens on a later tap
        // once it is granted.
        if (permissionState.isGranted) {
            // Stops a second download from starting while one is running.
            if (isDownloading) return
            scope.launch {
                isDownloading = true
                // The page is read when the coroutine starts, so the download is the image shown
                // at the tap.
                val currentImage = images[pagerState.currentPage]
                val urlToDownload = currentImage.fullUrl ?: currentImage.previewUrl
                // The Boolean result picks between the saved toast and the error toast.
                val isSuccess = downloader.downloadImage(urlToDownload)
                context.showToast(
                    if (isSuccess) R.string.text_saved else R.string.text_error_loading
                )
                isDownloading = false
            }
        } else {
            permissionState.launchRequest()
        }
    }
    // Animation progress: 0 is the thumbnail's bounds, 1 is the full window. Opening uses a
    // low-bouncy spring that can briefly pass 1; closing uses a 250 ms tween.
    val targetAnimationState by animateFloatAsState(
        targetValue = if (isExpanded) 1f else 0f,
        animationSpec = if (isExpanded) {
            spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = 200f)
        } else {
            tween(durationMillis = 250, easing = FastOutSlowInEasing)
        }
    )
    // The popup covers the whole window, so it is always placed at the origin
    val dummyPositionProvider = remember {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset = IntOffset.Zero
        }
    }
    // A focusable popup takes key and back input, which the BackHandler inside it relies on.
    val popupProperties =
        PopupProperties(focusable = true, excludeFromSystemGesture = true)
    // Dismiss requests go through closeGallery, so they also play the collapse animation.
    Popup(
        popupPositionProvider = dummyPositionProvider,
        onDismissRequest = { closeGallery() },
        properties = popupProperties
    ) {
        // Back presses inside the popup close it with the animation instead of leaving the screen.
        BackHandler { closeGallery() }
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The window size in pixels, the same units as anchorBounds.
            val screenWidth = constraints.maxWidth.toFloat()
            val screenHeight = constraints.maxHeight.toFloat()
            // Example: a 216 px thumbnail on a 1080 px window gives scaleX 0.2, so at progress 0
            // the layer is the thumbnail's width.
            val scaleX = anchorBounds.width / screenWidth
            val scaleY = anchorBounds.height / screenHeight
            val initialCenterX = anchorBounds.center.x.toFloat()
            val initialCenterY = anchorBounds.center.y.toFloat()
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        this.scaleX = scaleX.lerpTo(1f, targetAnimationState)
                        this.scaleY = scaleY.lerpTo(1f, targetAnimationState)
                        // graphicsLayer scales around the layer centre by default. Offsetting by
                        // (anchor centre − window centre) puts the shrunken layer over the
                        // thumbnail, both when it grows and when it shrinks. Example: anchor
                        // centre x 200 on a 1080 px window gives startX = −340 px.
                        val startX = initialCenterX - screenWidth / 2f
                        this.translationX = startX.lerpTo(0f, targetAnimationState)
                        val startY = initialCenterY - screenHeight / 2f
                        this.translationY = startY.lerpTo(0f, targetAnimationState)
                        // Below progress 0.05 the layer is hidden, so the nearly collapsed frame
                        // disappears instead of lingering as a small box; this also hides the very
                        // first frame at 0.
                        this.alpha = if (targetAnimationState < 0.05f) {
                            0f
                        } else {
                            1f
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // A black bar with white content, matching the pager's black background.
                val topAppBarColors = TopAppBarDefaults.topAppBarColors().copy(
                    containerColor = Color.Black,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
                // Wraps the local onDownloadClick so the IconButton gets a stable lambda.
                val handleDownload = remember(permissionState, scope, images, pagerState, downloader, context) {
                    { onDownloadClick() }
                }
                // The close button uses the same animated close as the back press.
                val closeBtnClick = remember(scope, onClose) { { closeGallery() } }
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = {
                                Text(
                                    stringResource(
                                        R.string.text_image_of,
                                        pagerState.currentPage + 1,
                                        images.size
                                    )
                                )
                            },
                            navigationIcon = {
                                NavigationIcon(onClick = closeBtnClick)
                            },
                            actions = {
                                IconButton(
                                    onClick = handleDownload,
                                    enabled = !isDownloading
                                ) {
                                    if (isDownloading) {
                                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                                    } else {
                                        VectorIcon(R.drawable.vector_download)
                                    }
                                }
                            },
                            colors = topAppBarColors
                        )
                    }
                ) { paddingValues ->
                    val currentZoomFraction =
                        zoomStates[pagerState.currentPage].zoomableState.zoomFraction ?: 0f
                    // Paging is off while the current image is zoomed, so drags pan the image
                    // instead of changing pages; a null zoom fraction counts as not zoomed.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize().background(Color.Black),
                        pageSpacing = 16.dp,
                        contentPadding = paddingValues,
                        userScrollEnabled = currentZoomFraction == 0f
                    ) { pageIndex ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // Uses fullUrl with previewUrl as a fallback, the same rule the
                            // download uses.
                            ZoomableAsyncImage(
                                model = images[pageIndex].fullUrl ?: images[pageIndex].previewUrl,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                state = zoomStates[pageIndex],
                                contentScale = ContentScale.Fit
                            )
                            // A spinner overlays each page until its zoom state reports the image
                            // as displayed.
                            if (!zoomStates[pageIndex].isImageDisplayed) {
                                CircularProgressIndicator(color = Color.White)
                            }
                        }
                    }
                }
            }
        }
    }
}
