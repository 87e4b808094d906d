package org.cyvolor.shikiapp.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.SubcomposeAsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.Response
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.ui.templates.AnimatedScreen
import org.cyvolor.shikiapp.ui.templates.BasicContentItem
import org.cyvolor.shikiapp.ui.templates.DialogFavouritesItem
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.enums.Menu
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.screens.`ComposableSingletons$UserScreenKt` as Slots

// Every composable lambda here that captures nothing comes from Slots: the compiler would otherwise
// make a class of Slots' JVM name.

@Composable
fun UserScreen(onNavigate: (Any) -> Unit, back: () -> Unit) {
    val model = viewModel<UserViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    UserPage(response, model, onNavigate, back)
}

/** The user page; without [back] it is the signed-in user's own profile (mail, settings, sign out). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserPage(response: Response<User?>, model: UserViewModel, onNavigate: (Any) -> Unit, back: (() -> Unit)?) {
    val unread by model.unread.collectAsStateWithLifecycle()
    var mail by rememberSaveable { mutableStateOf(false) }
    var settings by remember { mutableStateOf(false) }
    var signOut by remember { mutableStateOf(false) }
    var favourites by remember { mutableStateOf(false) }
    AnimatedScreen(response, model::loadData) { user ->
        user ?: return@AnimatedScreen
        Scaffold(
            topBar = {
                TopAppBar(
                    title = Slots.`lambda$1310675111`,
                    navigationIcon = { back?.let { NavigationIcon(it) } },
                    actions = {
                        if (model.own) {
                            IconButton({ mail = true }, Modifier.testTag("mail")) {
                                BadgedBox({ if (unread > 0) Badge { Text("$unread") } }, content = Slots.`lambda$_22185206`)
                            }
                            IconButton({ settings = true }, Modifier.testTag("settings"), content = Slots.`lambda$1478652219`)
                            IconButton({ signOut = true }, Modifier.testTag("exit"), content = Slots.`lambda$_760155038`)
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
                        SubcomposeAsyncImage(
                            user.avatar,
                            null,
                            Modifier.size(80.dp).clip(CircleShape),
                            content = Slots.`lambda$_895864117`
                        )
                    }
                )
                if (model.me !in setOf(0, user.id)) ListItem(
                    headlineContent = Slots.`lambda$41115076`,
                    modifier = Modifier.clickable { model.chat.value = UserBasic(user.id, user.nickname, user.avatar) },
                    leadingContent = Slots.`lambda$_1586758643`
                )
                Entry(R.string.text_favourites) { favourites = true }
                Entry(R.string.text_anime_list) { onNavigate(Screen.UserRates(user.id)) }
                Entry(R.string.text_manga_list) { onNavigate(Screen.UserRates(user.id)) }
                Text(stringResource(R.string.text_clubs), Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                user.clubs.forEach { BasicContentItem(it.title, it.poster, Modifier.clickable { onNavigate(it.route) }) }
            }
        }
        if (favourites) Dialog({ favourites = false }) {
            Card {
                LazyColumn {
                    items(user.favourites.size) { DialogFavouritesItem(user.favourites, onNavigate) { favourites = false }(this, it) }
                }
            }
        }
    }
    if (settings) {
        var page by remember { mutableStateOf(preferences.startPage) }
        Confirm({ settings = false }, { preferences.startPage = page }, Slots.`lambda$622381870`, Slots.`lambda$258915372`) {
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
        Confirm({ signOut = false }, model::signOut, Slots.`lambda$_1780018148`, Slots.`lambda$1653115546`) { Text(question) }
    }
}

@Composable
private fun Entry(@StringRes title: Int, onClick: () -> Unit) =
    ListItem({ Text(stringResource(title)) }, Modifier.clickable(onClick = onClick))

@Composable
private fun Confirm(
    hide: () -> Unit,
    confirm: () -> Unit,
    dismissText: @Composable RowScope.() -> Unit,
    confirmText: @Composable RowScope.() -> Unit,
    title: @Composable (() -> Unit)? = null,
    text: @Composable () -> Unit
) = AlertDialog(
    onDismissRequest = hide,
    confirmButton = { TextButton({ confirm(); hide() }, content = confirmText) },
    dismissButton = { TextButton(hide, content = dismissText) },
    title = title,
    text = text
)
