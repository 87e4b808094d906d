/*
 * Holds fixed pieces of screen UI as composable lambdas: icons, labels, a divider, loading
 * spinners and dialog button texts. Each is stored once in a val inside a singleton object, so
 * every caller gets the same lambda instance instead of a new one each time. The lambdas read
 * nothing outside themselves except string and drawable resources, the theme, and the image state
 * they are handed, so none carries per-call data. Their receiver types (LazyItemScope, BoxScope,
 * RowScope, SubcomposeAsyncImageScope) decide which content slots each can be passed to.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.VectorIcon

internal object `ComposableSingletons$UserScreenKt` {
    /**
     * Draws nothing, so any slot given this lambda stays visually empty.
     */
    val emptyTitle: @Composable () -> Unit = { }

    val exitIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_exit_app)
    }

    /**
     * The LazyItemScope receiver means this can only be passed where lazy list item content is
     * expected.
     */
    val messageDivider: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /**
     * Draws the same mail drawable as mailIcon, but its BoxScope receiver makes it a different
     * function type, so the two are not interchangeable.
     */
    val mailBadgeIcon: @Composable BoxScope.() -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_mail)
    }

    val settingsIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_settings)
    }

    val mailIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_mail)
    }

    val mailText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.text_mail))
    }

    val deleteAllIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_trash)
    }

    val readAllIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_check)
    }

    /**
     * Same trash drawable as deleteAllIcon, kept as its own instance.
     */
    val deleteChatIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_trash)
    }

    // Shows the loaded image, or a progress indicator until loading succeeds
    val avatarContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        val state by painter.state.collectAsStateWithLifecycle()

        if(state is AsyncImagePainter.State.Success) SubcomposeAsyncImageContent()
        else CircularProgressIndicator()
    }

    /**
     * The full-width row with centered arrangement puts the spinner in the horizontal middle of
     * the list width.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The padding is on the indicator itself, leaving 16dp of space on every side of the
            // spinner inside the row.
            CircularProgressIndicator(
                modifier = Modifier.padding(16.dp)
            )
        }
    }

    val messagePlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.text_enter_message))
    }

    val sendIcon: @Composable () -> Unit = {
        VectorIcon(vectorRes = R.drawable.vector_send)
    }

    /**
     * The RowScope receiver matches the content lambda of Row-based Material3 buttons. Each
     * dismiss and confirm pair below shows identical text but is a separate val.
     */
    val settingsDismiss: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_dismiss))
    }

    val settingsConfirm: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_confirm))
    }

    val signOutDismiss: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_dismiss))
    }

    val signOutConfirm: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_confirm))
    }

    val deleteAllTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.text_pay_attention))
    }

    /**
     * bodyLarge overrides the default text style for this longer message.
     */
    val deleteAllText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.text_sure_to_delete_all_notifications),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    val deleteAllDismiss: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_dismiss))
    }

    val deleteAllConfirm: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.text_confirm))
    }
}
