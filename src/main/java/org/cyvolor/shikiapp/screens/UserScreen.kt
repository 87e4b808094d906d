/*
 * Draws the user page and, on the own profile, the mail and chat panels. UserPage reads
 * UserViewModel's response and unread count, and local flags open the favourites, settings and
 * sign-out dialogs. Setting model.chat opens Chat, whose messages come from the model's flow for
 * that user. Mail wraps the dialogs and notifications pagers and hosts its own Chat so that
 * changes refresh the dialog list. For another user's page Chat is drawn directly. Message actions
 * pass a refresh callback that the model runs after the request succeeds.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.animation.*
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.*
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.SubcomposeAsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.formatDate
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.screens.`ComposableSingletons$UserScreenKt` as Slots
import org.cyvolor.shikiapp.ui.templates.*
import org.cyvolor.shikiapp.utils.enums.Menu
import org.cyvolor.shikiapp.utils.navigation.Screen

// Composable lambdas that capture nothing come from Slots, which owns this file's singletons class name.

@Composable
fun UserScreen(onNavigate: (Any) -> Unit, back: () -> Unit) = UserPage(viewModel(), onNavigate, back)

/** The user page; without [back] it is the signed-in user's own profile (mail, settings, sign out). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserPage(model: UserViewModel, onNavigate: (Any) -> Unit, back: (() -> Unit)?) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the STARTED state.
    val response by model.response.collectAsStateWithLifecycle()
    val unread by model.unread.collectAsStateWithLifecycle()
    // Only the mail panel survives configuration changes; the dialog flags reset.
    var mail by rememberSaveable { mutableStateOf(false) }
    var settings by remember { mutableStateOf(false) }
    var signOut by remember { mutableStateOf(false) }
    var favourites by remember { mutableStateOf(false) }
    AnimatedScreen(response, model::loadData) { user ->
        user ?: return@AnimatedScreen
        Scaffold(
            topBar = {
                TopAppBar(
                    title = Slots.emptyTitle,
                    navigationIcon = { back?.let { NavigationIcon(it) } },
                    actions = {
                        if (model.own) {
                            IconButton({ mail = true }, Modifier.testTag("mail")) {
                                // The badge is shown only when the count is above zero.
                                BadgedBox({ if (unread > 0) Badge { Text("$unread") } }, content = Slots.mailBadgeIcon)
                            }
                            IconButton({ settings = true }, Modifier.testTag("settings"), content = Slots.settingsIcon)
                            IconButton({ signOut = true }, Modifier.testTag("exit"), content = Slots.exitIcon)
                        }
                    }
                )
            }
        ) { padding ->
            Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
                ListItem(
                    headlineContent = { Text(user.nickname, style = MaterialTheme.typography.titleLarge) },
                    supportingContent = { Text(user.facts) },
                    leadingContent = {
                        SubcomposeAsyncImage(user.avatar, null, Modifier.size(80.dp).clip(CircleShape), content = Slots.avatarContent)
                    }
                )
                // Hidden when signed out (me is 0) and on one's own page, so a user cannot write
                // to themselves.
                if (model.me !in setOf(0, user.id)) ListItem(
                    headlineContent = Slots.mailText,
                    modifier = Modifier.clickable { model.chat.value = UserBasic(user.id, user.nickname, user.avatar) },
                    leadingContent = Slots.mailIcon
                )
                Entry(R.string.text_favourites) { favourites = true }
                Entry(R.string.text_anime_list) { onNavigate(Screen.UserRates(user.id)) }
                Entry(R.string.text_manga_list) { onNavigate(Screen.UserRates(user.id)) }
                Text(stringResource(R.string.text_clubs), Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                user.clubs.forEach { BasicContentItem(it.title, it.poster, Modifier.clickable { onNavigate(it.route) }) }
            }
        }
        // Tapping a favourite also runs the trailing lambda, which closes the dialog.
        if (favourites) Dialog({ favourites = false }) {
            Card {
                LazyColumn {
                    items(user.favourites.size) { DialogFavouritesItem(user.favourites, onNavigate) { favourites = false }(this, it) }
                }
            }
        }
    }
    if (settings) {
        // A local copy of the start page; remember sits inside the if, so reopening settings
        // starts again from the stored value.
        var page by remember { mutableStateOf(preferences.startPage) }
        // The choice is written to preferences only on confirm; dismissing drops it.
        Confirm({ settings = false }, { preferences.startPage = page }, Slots.settingsDismiss, Slots.settingsConfirm) {
            Column {
                Text(stringResource(R.string.text_start_page), style = MaterialTheme.typography.titleMedium)
                Menu.entries.forEach {
                    ListItem(
                        headlineContent = { Text(stringResource(it.title)) },
                        modifier = Modifier.selectable(page == it) { page = it },
                        leadingContent = { RadioButton(page == it, null) }
                    )
                }
            }
        }
    }
    if (signOut) {
        val question = stringResource(R.string.text_sign_out)
        // Confirming clears the token and resets response, which returns ProfileScreen to the
        // sign-in button.
        Confirm({ signOut = false }, model::signOut, Slots.signOutDismiss, Slots.signOutConfirm) { Text(question) }
    }
    // Mail hosts its own Chat. Another user's page draws Chat directly with a no-op callback, as
    // there is no dialog list to refresh.
    if (model.own) Mail(model, mail) { mail = false } else Chat(model) {}
}

/** Slide-in mail panel: dialogs and notifications tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Mail(model: UserViewModel, visible: Boolean, hide: () -> Unit) {
    // The panel slides in from the right edge and out the same way.
    AnimatedVisibility(visible, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        // Back closes the panel only while it is visible.
        BackHandler(visible, hide)
        // The pagers are collected only while the panel is composed.
        val dialogs = model.dialogs.collectAsLazyPagingItems()
        val notifications = model.notifications.collectAsLazyPagingItems()
        var tab by rememberSaveable { mutableIntStateOf(0) }
        var ask by remember { mutableStateOf(false) }
        val title = stringResource(R.string.text_mail)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(title) },
                    navigationIcon = { NavigationIcon(hide) },
                    actions = {
                        IconButton({ model.readAll(notifications::refresh) }, Modifier.testTag("read_all"), content = Slots.readAllIcon)
                        IconButton({ ask = true }, Modifier.testTag("delete_all"), content = Slots.deleteAllIcon)
                    }
                )
            }
        ) { padding ->
            Column(Modifier.padding(padding)) {
                PrimaryTabRow(tab) {
                    listOf(R.string.text_dialogs, R.string.text_notifications).forEachIndexed { i, name ->
                        Tab(tab == i, { tab = i }, text = { Text(stringResource(name)) })
                    }
                }
                LazyColumn {
                    // Tapping a dialog opens the chat with that user, and deleting it reloads the
                    // dialog list.
                    if (tab == 0) dialogItems(dialogs, { model.chat.value = it }) { model.deleteDialog(it, dialogs::refresh) }
                    else notificationItems(notifications, { model.markRead(it, notifications::refresh) }) {
                        model.deleteMessage(it, notifications::refresh)
                    }
                }
            }
        }
        // Deleting all notifications asks for confirmation first and reloads the list afterwards.
        if (ask) Confirm({ ask = false }, { model.deleteAll(notifications::refresh) }, Slots.deleteAllDismiss,
            Slots.deleteAllConfirm, Slots.deleteAllTitle, Slots.deleteAllText)
        // Placed inside Mail so the chat slides over the mail panel and reloads the dialogs after
        // a send or a deletion.
        Chat(model, dialogs::refresh)
    }
}

/** Slide-in chat with model.chat; [changed] runs after a send or the dialog's deletion. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Chat(model: UserViewModel, changed: () -> Unit) {
    val user by model.chat.collectAsStateWithLifecycle()
    // Clearing chat hides the panel; messages keeps the last dialog because nulls are filtered
    // out.
    val hide = { model.chat.value = null }
    AnimatedVisibility(user != null, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        // The title and the ids below need a non-null user.
        val other = user ?: return@AnimatedVisibility
        BackHandler(onBack = hide)
        val items = model.messages.collectAsLazyPagingItems()
        var text by remember { mutableStateOf("") }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(other.nickname) },
                    navigationIcon = { NavigationIcon(hide) },
                    actions = {
                        val delete = { model.deleteDialog(other.id, changed); hide() }
                        IconButton(delete, Modifier.testTag("delete_chat"), content = Slots.deleteChatIcon)
                    }
                )
            },
            bottomBar = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = Slots.messagePlaceholder)
                    // The field is cleared right away. On success the messages and the caller's
                    // list reload; blank text sends nothing.
                    val send = { model.send(text) { items.refresh(); changed() }; text = "" }
                    IconButton(send, Modifier.testTag("send"), content = Slots.sendIcon)
                }
            }
        ) { padding ->
            LazyColumn(contentPadding = padding) {
                items(items.itemCount) {
                    val message = items[it] ?: return@items
                    // Every message after the first gets a divider above it.
                    if (it > 0) Slots.messageDivider(this)
                    MessageItem("${message.from.nickname} · ${formatDate(message.createdAt)}", message.htmlBody)
                }
                // A loading row is shown while the next page of messages loads.
                if (items.loadState.append == LoadState.Loading) item(content = Slots.loadingItem)
            }
        }
    }
}

@Composable
private fun Entry(@StringRes title: Int, onClick: () -> Unit) =
    ListItem({ Text(stringResource(title)) }, Modifier.clickable(onClick = onClick))

/**
 * Confirming runs confirm and then hide. Dismissing, or tapping outside, only runs hide.
 */
@Composable
private fun Confirm(
    hide: () -> Unit,
    confirm: () -> Unit,
    dismissText: @Composable RowScope.() -> Unit,
    confirmText: @Composable RowScope.() -> Unit,
    title: @Composable (() -> Unit)? = null,
    text: @Composable () -> Unit
) = AlertDialog(
    hide,
    { TextButton({ confirm(); hide() }, content = confirmText) },
    dismissButton = { TextButton(hide, content = dismissText) },
    title = title,
    text = text
)
