package org.cyvolor.shikiapp.utils.extensions

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.net.toUri
import org.cyvolor.shikiapp.utils.CommentContent
import org.cyvolor.shikiapp.utils.URL_TAG

/**
 * Every image of the comment in reading order, including those inside spoilers and quotes. The
 * items are the same instances as in the source list.
 */
fun List<CommentContent>.flattenImages(): List<CommentContent.ImageContent> = flatMap { item ->
    when (item) {
        is CommentContent.ImageContent -> listOf(item)
        is CommentContent.SpoilerContent -> item.items.flattenImages()
        is CommentContent.QuoteContent -> item.items.flattenImages()
        else -> emptyList()
    }
}

/**
 * Opens the link under a tap on text. A tap outside a link does nothing. The layout is read at
 * tap time, since it only exists after the first layout pass.
 */
fun Modifier.clickableUrl(context: Context, text: AnnotatedString, layout: () -> TextLayoutResult?): Modifier =
    pointerInput(text) {
        detectTapGestures { position ->
            val offset = layout()?.getOffsetForPosition(position) ?: return@detectTapGestures
            text.getStringAnnotations(URL_TAG, offset, offset).firstOrNull()?.let { link ->
                context.startActivity(Intent(Intent.ACTION_VIEW, link.item.toUri()))
            }
        }
    }
