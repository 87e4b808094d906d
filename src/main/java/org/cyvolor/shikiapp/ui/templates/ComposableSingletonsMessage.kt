package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.cyvolor.shikiapp.R

/**
 * None of these lambdas capture state, so one instance serves every call site.
 */
internal object ComposableSingletonsMessage {
    val lambda1044678733: @Composable () -> Unit = { VectorIcon(R.drawable.vector_trash) }

    val lambda130946681: @Composable () -> Unit = { VectorIcon(R.drawable.vector_check) }

    /**
     * The receiver goes unused; it only makes the lambda fit lazy list item slots.
     */
    val lambda1123201176: @Composable LazyItemScope.() -> Unit = { LoadingScreen() }

    val lambda1477480546: @Composable () -> Unit = { VectorIcon(R.drawable.vector_bookmark) }

    val lambda1809075810: @Composable LazyItemScope.() -> Unit = { LoadingScreen() }

    val lambda251234443: @Composable () -> Unit = { VectorIcon(R.drawable.vector_trash) }
}
