package org.cyvolor.shikiapp.ui.templates

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.utils.data.DataManager
import org.cyvolor.shikiapp.utils.extensions.showToast
import org.cyvolor.shikiapp.utils.permissions.PermissionState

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
    if (!permissionState.isGranted) return permissionState.launchRequest()
    if (isDownloading.value) return
    scope.launch {
        isDownloading.value = true
        val isSuccess = dataManager.downloadImage(list[pagerState.currentPage])
        context.showToast(if (isSuccess) R.string.text_saved else R.string.text_error_loading)
        isDownloading.value = false
    }
}
