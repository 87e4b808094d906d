/*
 * Tracks one runtime permission as Compose state. The first value comes from a grant check made
 * when the object is built, and later values come from the result callback of a request launcher.
 * rememberPermissionState must run in composition to attach that launcher, and until then
 * launchRequest does nothing.
 */
package org.cyvolor.shikiapp.utils.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** Whether a runtime permission is granted; the state follows the answer to a request. */
class PermissionState(private val permission: String, context: Context) {
    var isGranted by mutableStateOf(
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    )
        internal set
    /**
     * Null until rememberPermissionState assigns it, and launchRequest is skipped while it is
     * null.
     */
    internal var launcher: ManagedActivityResultLauncher<String, Boolean>? = null

    fun launchRequest() {
        launcher?.launch(permission)
    }
}

@Composable
fun rememberPermissionState(permission: String): PermissionState {
    val context = LocalContext.current
    // Keyed on permission, so a new permission string builds a new state with its own grant check.
    val state = remember(permission) { PermissionState(permission, context) }
    // Runs on each recomposition, attaching the remembered launcher whose callback copies the
    // request's Boolean answer into isGranted.
    state.launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        state.isGranted = it
    }
    return state
}
