/*
 * Holds icon and loading-row lambdas as single object instances, so message, dialog and
 * notification screens share them.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.cyvolor.shikiapp.R

internal object ComposableSingletonsMessage {
    val deleteDialogIcon: @Composable () -> Unit = { VectorIcon(R.drawable.vector_trash) }

    val readIcon: @Composable () -> Unit = { VectorIcon(R.drawable.vector_check) }

    /**
     * Typed as a LazyItemScope extension so it can be passed directly as the content of a lazy
     * list item.
     */
    val dialogsLoadingItem: @Composable LazyItemScope.() -> Unit = { LoadingScreen() }

    val notificationIcon: @Composable () -> Unit = { VectorIcon(R.drawable.vector_bookmark) }

    val notificationsLoadingItem: @Composable LazyItemScope.() -> Unit = { LoadingScreen() }

    val deleteMessageIcon: @Composable () -> Unit = { VectorIcon(R.drawable.vector_trash) }
}
