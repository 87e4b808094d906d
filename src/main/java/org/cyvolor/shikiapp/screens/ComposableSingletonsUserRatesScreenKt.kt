/*
 * Defines reusable composable lambdas for the user rates screen: an empty-list placeholder, icons,
 * row content linking to the profile, and a saving overlay. Each is stored once as a property and
 * handed to other composables as slot content. Receiver types set where each may be used: lazy
 * list items, rows, or animated visibility blocks.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.VectorIcon

object `ComposableSingletons$UserRatesScreenKt` {
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillParentMaxSize()) {
            Text(text = stringResource(R.string.text_empty))
        }
    }

    /**
     * A null contentDescription marks these icons as decorative for accessibility services.
     */
    internal val mangaIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.vector_manga), contentDescription = null)
    }

    internal val animeIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.vector_anime), contentDescription = null)
    }

    internal val incrementIcon: @Composable () -> Unit = {
        VectorIcon(R.drawable.vector_add)
    }

    /**
     * The RowScope receiver means the caller's row lays out the label first and the arrow after
     * it.
     */
    internal val toProfileContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_to_profile))
        VectorIcon(R.drawable.vector_keyboard_arrow_right)
    }

    // Dimmed full-screen overlay with a progress indicator
    internal val savingOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.3f)).clickable(enabled = false, onClick = {}), propagateMinConstraints = false) {
            // The spinner uses onPrimary over a scrim drawn at 30% alpha.
            CircularProgressIndicator(color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}
