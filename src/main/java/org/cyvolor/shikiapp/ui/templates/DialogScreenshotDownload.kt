/*
 * Wraps the download call in a no-argument function object, so it can be passed wherever a () ->
 * Unit callback is expected, capturing every argument when it is constructed.
 */
package org.cyvolor.shikiapp.ui.templates

import android.content.Context

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import org.cyvolor.shikiapp.utils.data.DataManager
import org.cyvolor.shikiapp.utils.permissions.PermissionState

internal class DialogScreenshotDownload(private val permissionState: PermissionState, private val scope: CoroutineScope, private val isDownloading: MutableState<Boolean>, private val list: List<String>, private val pagerState: PagerState, private val dataManager: DataManager, private val context: Context) : () -> Unit {
    override fun invoke() {
        // Each call passes the same captured references in constructor order; the class keeps no
        // state of its own.
        download(permissionState, scope, isDownloading, list, pagerState, dataManager, context)
    }
}
