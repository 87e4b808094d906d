/*
 * Shows a list of image URLs in a full-screen dialog as a horizontal pager that opens at a given
 * index, with a zoomable image on each page. The top bar shows the one-based position and a
 * download action. That action goes through the storage permission state and a shared
 * isDownloading flag; while the flag is true, the button shows a spinner instead of its icon.
 * Downloads run in the composition's coroutine scope and report their result through a toast.
 */
package org.cyvolor.shikiapp.ui.templates

import android.Manifest
import android.content.Context
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.pager.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.*
import androidx.compose.ui.window.*
import kotlinx.coroutines.*
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.utils.data.DataManager
import org.cyvolor.shikiapp.utils.extensions.showToast
import org.cyvolor.shikiapp.utils.permissions.*

/** Screenshots from [initial] over the whole screen: paged, zoomable, downloadable. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogScreenshot(list: List<String>, initial: Int, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The page count is read from list.size through the lambda; initial is the zero-based page
    // shown first.
    val pagerState = rememberPagerState(initial) { list.size }
    val permissionState = rememberPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val isDownloading = remember { mutableStateOf(false) }
    val onDownload = remember(list, pagerState) {
        DialogScreenshotDownload(permissionState, scope, isDownloading, list, pagerState, DataManager(context), context)
    }
    // Without the platform default width, the dialog can span the whole screen.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.text_image_of, pagerState.currentPage + 1, list.size)) },
                    navigationIcon = { NavigationIcon(onDismiss) },
                    actions = {
                        IconButton(onDownload) {
                            if (isDownloading.value) CircularProgressIndicator()
                            else Icon(painterResource(R.drawable.vector_download), stringResource(R.string.text_download))
                        }
                    }
                )
            }
        ) { padding ->
            HorizontalPager(pagerState, Modifier.fillMaxSize().padding(padding)) {
                ZoomableAsyncImage(list[it], null, Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * Saves the image of the shown page, one download at a time, and toasts the result; without the
 * storage permission it asks for it instead.
 */
internal fun download(
    permissionState: PermissionState,
    scope: CoroutineScope,
    isDownloading: MutableState<Boolean>,
    list: List<String>,
    pagerState: PagerState,
    dataManager: DataManager,
    context: Context
) {
    // Without the permission, this tap only asks for it; nothing is saved until a later tap after
    // it is granted.
    if (!permissionState.isGranted) return permissionState.launchRequest()
    if (isDownloading.value) return
    scope.launch {
        isDownloading.value = true
        // The page is read when the coroutine runs, e.g. page 2 of a five-item list saves list[2],
        // the third image.
        val isSuccess = dataManager.downloadImage(list[pagerState.currentPage])
        context.showToast(if (isSuccess) R.string.text_saved else R.string.text_error_loading)
        isDownloading.value = false
    }
}
