/*
 * Renders messages from paged lists. Each uses a shared row layout: an optional leading slot, a
 * title over the HTML body parsed into comment content, and trailing action buttons. Two
 * LazyListScope extensions feed this row from paging data, one for chat dialogs and one for
 * notifications, and pass taps back through callbacks with ids. Both skip null placeholders and
 * add a loading row only while the next page is loading.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.models.data.*
import org.cyvolor.shikiapp.models.ui.formatDate
import org.cyvolor.shikiapp.ui.templates.ComposableSingletonsMessage as Slots
import org.cyvolor.shikiapp.utils.HtmlComment
import org.cyvolor.shikiapp.utils.parseComment

/** A message: [title] over the parsed body, with [lead] before and [actions] after. */
@Composable
fun MessageItem(
    title: String,
    html: String?,
    modifier: Modifier = Modifier,
    lead: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    Row(modifier.padding(8.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
        lead?.invoke()
        // The weight gives the text all the width left over, so the actions keep their size at the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.labelLarge)
            // A null or blank body parses to an empty list.
            HtmlComment(parseComment(html))
        }
        actions()
    }
}

/** Dialogs: the other user and the last message; a tap opens the chat, trash deletes the dialog. */
fun LazyListScope.dialogItems(items: LazyPagingItems<DialogData>, open: (UserBasic) -> Unit, delete: (Int) -> Unit) {
    items(items.itemCount) {
        val dialog = items[it] ?: return@items
        val user = dialog.targetUser
        MessageItem(
            user.nickname,
            dialog.message.htmlBody,
            Modifier.clickable { open(user) },
            { AnimatedAsyncImage(absoluteUrl(user.avatar), Modifier.size(40.dp).clip(CircleShape)) }
        ) {
            // The dialog is deleted by the other user's id, not by a message id.
            IconButton({ delete(user.id) }, Modifier.testTag("delete"), content = Slots.deleteDialogIcon)
        }
    }
    if (items.loadState.append == LoadState.Loading) item(content = Slots.dialogsLoadingItem)
}

/** Notifications: kind icon, date and body; check marks an unread one read, trash deletes it. */
fun LazyListScope.notificationItems(items: LazyPagingItems<Message>, read: (Int) -> Unit, delete: (Int) -> Unit) {
    items(items.itemCount) {
        val message = items[it] ?: return@items
        // The title is the formatted creation date, not a sender name.
        MessageItem(formatDate(message.createdAt), message.htmlBody, lead = Slots.notificationIcon) {
            // The read button appears only for unread messages; the delete button is always shown.
            if (!message.read) IconButton({ read(message.id) }, Modifier.testTag("read"), content = Slots.readIcon)
            IconButton({ delete(message.id) }, Modifier.testTag("delete"), content = Slots.deleteMessageIcon)
        }
    }
    if (items.loadState.append == LoadState.Loading) item(content = Slots.notificationsLoadingItem)
}
