/*
 * Renders a club's page: a header with name and image, a grid of menu chips, and the description.
 * Above it sit sliding full-screen panels for members, content, images, linked clubs and comments,
 * plus a bottom sheet and a zoomable image dialog. ClubScreen reads the view model's response,
 * state and paged content, passes the loaded club to ClubView through AnimatedScreen, and shows
 * each join message as a toast. ClubView turns user actions into ClubEvent values sent to the view
 * model's handler, and the ClubState flags that come back decide which panel or overlay is
 * composed. Each paged panel switches between a loader, an error view and its grid on the refresh
 * load state, and adds footers for append loading and errors.
 */
package org.cyvolor.shikiapp.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import kotlinx.coroutines.flow.collectLatest
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ClubEvent
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.ClubState
import org.cyvolor.shikiapp.models.states.showContent
import org.cyvolor.shikiapp.models.states.showImages
import org.cyvolor.shikiapp.models.states.showMembers
import org.cyvolor.shikiapp.models.ui.Club
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.viewModels.ClubViewModel
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage
import org.cyvolor.shikiapp.ui.templates.BasicContentItem
import org.cyvolor.shikiapp.ui.templates.CatalogGridItem
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.AnimatedScreen
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.clubTopBarTitle
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.commentsIcon
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.bottomSheetIcon
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.clubHeadline
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.clubSeparator
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.menuSeparator
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.menuChipIcon
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.membersTitle
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.membersLoadingItem
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.contentLoadingItem
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.imagesTitle
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.imagesLoadingItem
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.clubsTitle
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.clubsItemHeadline
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.clubsItemIcon
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.leaveClubHeadline
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.leaveClubIcon
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.joinClubHeadline
import org.cyvolor.shikiapp.screens.ComposableSingletons.ClubScreenKt.joinClubIcon

@Composable
fun ClubScreen(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
) {
    // The context is captured during composition so the LaunchedEffect below can show toasts
    // without reading composition locals inside a coroutine.
    val context = LocalContext.current
    val model = viewModel<ClubViewModel>()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. response
    // drives AnimatedScreen, and state drives every panel and overlay flag.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Paged content for the picked menu entry is collected at screen level and passed down.
    // Members, images, clubs and comments come from the loaded Club instead.
    val items = model.content.collectAsLazyPagingItems()

    // loadData is handed to AnimatedScreen. The lambda receives the loaded Club and builds the
    // whole page from it together with the current state and content.
    AnimatedScreen(response, model::loadData) { club ->
        ClubView(club, state, items, model::clubEventHandler, onNavigate, back)
    }

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted on recomposition. Each value from joinChannel becomes a short toast.
    LaunchedEffect(Unit) {
        model.joinChannel.collectLatest {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ClubView(
    club: Club,
    state: ClubState,
    items: LazyPagingItems<BasicContent>,
    onEvent: (ClubEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
) {
    // Kept at ClubView level and handed to Comments, so the same LazyListState survives
    // recompositions of ClubView.
    val listState = rememberLazyListState()
    // Each club flow is collected here whether or not its panel is visible, so paging for members,
    // images, clubs and comments starts as soon as the club is shown.
    val members = club.members.collectAsLazyPagingItems()
    val images = club.images.collectAsLazyPagingItems()
    val clubs = club.clubs.collectAsLazyPagingItems()
    val comments = club.comments.collectAsLazyPagingItems()
    // The top bar buttons send ShowComments and ShowBottomSheet, the same events the comments
    // panel and the sheet send when closing. The handler must therefore flip these flags rather
    // than set them. Both vertical paddings use the Scaffold's top inset.
    Scaffold(
        topBar = {
            TopAppBar(
                title = clubTopBarTitle,
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    IconButton(
                        onClick = { onEvent(ClubEvent.ShowComments) },
                        content = commentsIcon,
                    )
                    IconButton(
                        onClick = { onEvent(ClubEvent.ShowBottomSheet) },
                        content = bottomSheetIcon,
                    )
                }
            )
        },
        content = { paddingValue ->
            LazyColumn(
                contentPadding = PaddingValues(
                    horizontal = 8.dp,
                    vertical = paddingValue.calculateTopPadding()
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Header row: the club name goes in the overline slot in titleLarge, clubHeadline
                // in the headline slot, and the club image at 80dp with a 1dp gray border as the
                // leading content.
                item {
                    ListItem(
                        headlineContent = clubHeadline,
                        overlineContent = {
                            Text(
                                text = club.name,
                                style = MaterialTheme.typography.titleLarge
                            )
                        },
                        leadingContent = {
                            AnimatedAsyncImage(
                                model = club.image,
                                modifier = Modifier
                                    .size(80.dp)
                                    .border(1.dp, Color.Gray),
                            )
                        },
                    )
                }
                // Separators and many titles and icons are fixed composable lambdas passed
                // directly as slot content instead of inline blocks.
                item(content = clubSeparator)
                item {
                    // Chip taps send PickItem(menu). The resulting state flags open the members,
                    // content or images panel.
                    ClubMenuItems(onEvent)
                }
                item(content = menuSeparator)
                item {
                    Text(text = club.description)
                }
            }
        }
    )
    // Members, Content and Images all close by sending PickItem() with no menu. Clubs and Comments
    // close by resending their show event.
    Members(
        items = members,
        visible = state.showMembers,
        onNavigate = onNavigate,
        hide = { onEvent(ClubEvent.PickItem()) }
    )
    // Content receives the screen-level items plus the whole state, because state.menu picks both
    // its title and each item's navigation target.
    Content(
        items = items,
        state = state,
        visible = state.showContent,
        onNavigate = onNavigate,
        hide = { onEvent(ClubEvent.PickItem()) }
    )
    Images(
        items = images,
        visible = state.showImages,
        onEvent = onEvent,
        hide = { onEvent(ClubEvent.PickItem()) }
    )
    Clubs(
        items = clubs,
        visible = state.showClubs,
        onNavigate = onNavigate,
        hide = { onEvent(ClubEvent.ShowClubs) }
    )
    Comments(
        items = comments,
        showComments = state.showComments,
        listState = listState,
        hide = { onEvent(ClubEvent.ShowComments) },
        onNavigate = onNavigate
    )
    // Only the first true branch is composed. If showFullImage and showBottomSheet are both set,
    // only the dialog appears. Closing the dialog sends ShowFullImage() with no URL.
    when {
        state.showFullImage -> DialogImage(state) {
            onEvent(ClubEvent.ShowFullImage())
        }
        state.showBottomSheet -> BottomSheet(state, onEvent)
    }
}

/**
 * Builds one FilterChip per ClubMenu entry. Every chip is drawn as selected, so its look never
 * reflects state, and a tap sends PickItem with that entry.
 */
@Composable
private fun ClubMenuItems(
    onEvent: (ClubEvent) -> Unit
) {
    Column(
        modifier = Modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Lays menu entries out two per row. With six entries the rows hold 2, 2 and 2. A lone
        // chip would take the full width through weight(1f).
        for (list in ClubMenu.entries.chunked(2)) {
            // Two chips share a row with 48dp between them. weight(1f) splits the remaining width
            // equally, so on a 360dp row each chip gets 156dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                for (menu in list) {
                    FilterChip(
                        selected = true,
                        onClick = { onEvent(ClubEvent.PickItem(menu)) },
                        label = { Text(text = stringResource(menu.title)) },
                        modifier = Modifier
                            .height(48.dp)
                            .weight(1f),
                        trailingIcon = menuChipIcon
                    )
                }
            }
        }
    }
}

/**
 * Members panel. slideInHorizontally { it } starts the panel offset by its full width, so it
 * slides in from the right edge and leaves the same way.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Members(
    items: LazyPagingItems<UserBasic>,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    hide: () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        // The BackHandler is composed only while AnimatedVisibility shows the content. Passing
        // visible stops it from catching back presses during the exit animation, after the flag
        // has turned false.
        BackHandler(visible, hide)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = membersTitle,
                    navigationIcon = { NavigationIcon(hide) }
                )
            },
            content = { paddingValue ->
                when (items.loadState.refresh) {
                    // A refresh still loading shows the full loader. A refresh error shows
                    // ErrorScreen without a retry action, while append errors further down get a
                    // retry.
                    LoadState.Loading -> LoadingScreen()
                    is LoadState.Error -> ErrorScreen()
                    is LoadState.NotLoading -> {
                        // FixedSize(70.dp) fits as many 70dp columns as the width allows, and
                        // SpaceAround spreads the leftover. A 360dp width gives 5 columns using
                        // 350dp, with 10dp spread around them.
                        LazyVerticalGrid(
                            columns = GridCells.FixedSize(70.dp),
                            contentPadding = paddingValue,
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                        ) {
                            // No key is given here, so cells are keyed by position. Reading
                            // items[it] also tells paging which index is in view, which triggers
                            // loading the next page near the end.
                            items(items.itemCount) {
                                // Null is returned for placeholders not loaded yet. Such cells
                                // render nothing rather than an empty column.
                                val item = items[it] ?: return@items
                                Column(
                                    modifier = Modifier.clickable {
                                        // A tap on a member opens that user's screen by id.
                                        onNavigate(Screen.User(item.id))
                                    },
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Padding is applied before clip, so the 64dp box holds a 56dp
                                    // circular avatar.
                                    AnimatedAsyncImage(
                                        model = item.avatar,
                                        modifier = Modifier
                                            .size(64.dp)
                                            .padding(4.dp)
                                            .clip(CircleShape),
                                    )
                                    // Nicknames are cut to one line with an ellipsis, so every
                                    // cell in a row keeps the same height.
                                    Text(
                                        text = item.nickname,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.labelMedium
                                    )
                                }
                            }
                            // While the next page loads, a footer spinner spans every column of
                            // the last row through maxLineSpan.
                            if (items.loadState.append == LoadState.Loading) {
                                item(
                                    span = { GridItemSpan(maxLineSpan) },
                                    content = membersLoadingItem,
                                )
                            }
                            // hasError is true when any of refresh, append or prepend failed. A
                            // refresh error never reaches this grid, so in practice this covers
                            // append and prepend failures, and retry re-requests the failed load.
                            if (items.loadState.hasError) {
                                item {
                                    ErrorScreen(items::retry)
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Content panel for the picked menu entry. Its title comes from state.menu, and nothing is shown
 * there while menu is null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Content(
    items: LazyPagingItems<BasicContent>,
    state: ClubState,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    hide: () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        BackHandler(visible, hide)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        state.menu?.let { Text(text = stringResource(it.title)) }
                    },
                    navigationIcon = { NavigationIcon(hide) }
                )
            },
            content = { paddingValue ->
                when (items.loadState.refresh) {
                    LoadState.Loading -> LoadingScreen()
                    is LoadState.Error -> ErrorScreen()
                    is LoadState.NotLoading -> {
                        // 116dp fixed columns: a 360dp width fits 3 columns using 348dp, with 12dp
                        // spread around them.
                        LazyVerticalGrid(
                            columns = GridCells.FixedSize(116.dp),
                            contentPadding = paddingValue,
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                        ) {
                            items(items.itemCount) {
                                val item = items[it] ?: return@items
                                // animateItem lets cells animate when items are inserted, removed
                                // or reordered.
                                CatalogGridItem(
                                    item.title,
                                    item.poster,
                                    null,
                                    null,
                                    null,
                                    modifier = Modifier.animateItem(),
                                    onClick = when (state.menu) {
                                        // The click action is chosen from state.menu: ANIME opens
                                        // the anime screen, MANGA and RANOBE both open the manga
                                        // screen, and CHARACTERS opens the character screen. Any
                                        // other entry gets an empty lambda, so its cells do
                                        // nothing on tap.
                                        ClubMenu.ANIME -> {
                                            { onNavigate(Screen.Anime(item.id)) }
                                        }
                                        ClubMenu.MANGA,
                                        ClubMenu.RANOBE -> {
                                            { onNavigate(Screen.Manga(item.id)) }
                                        }
                                        ClubMenu.CHARACTERS -> {
                                            { onNavigate(Screen.Character(item.id)) }
                                        }
                                        else -> { -> }
                                    },
                                )
                            }
                            // Same full-width footer as in Members, shown while the next page is
                            // loading.
                            if (items.loadState.append == LoadState.Loading) {
                                item(
                                    span = { GridItemSpan(maxLineSpan) },
                                    content = contentLoadingItem,
                                )
                            }
                            // Append and prepend failures show an inline error whose retry calls
                            // items.retry.
                            if (items.loadState.hasError) {
                                item {
                                    ErrorScreen(items::retry)
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Images panel. It shows thumbnails in a staggered grid whose columns are at least 120dp wide, and
 * tapping one opens the full image.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Images(
    items: LazyPagingItems<ClubImages>,
    visible: Boolean,
    onEvent: (ClubEvent) -> Unit,
    hide: () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        BackHandler(visible, hide)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = imagesTitle,
                    navigationIcon = { NavigationIcon(hide) }
                )
            },
            content = { paddingValue ->
                when (items.loadState.refresh) {
                    LoadState.Loading -> LoadingScreen()
                    is LoadState.Error -> ErrorScreen()
                    is LoadState.NotLoading -> {
                        LazyVerticalStaggeredGrid(
                            columns = StaggeredGridCells.Adaptive(120.dp),
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = paddingValue,
                            verticalItemSpacing = 4.dp,
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // Items are keyed by image id so each keeps its identity as pages
                            // load. Lazy layouts require keys to be unique, so a repeated id
                            // across pages would fail.
                            items(
                                count = items.itemCount,
                                key = items.itemKey { it.id }
                            ) {
                                val item = items[it] ?: return@items
                                // The grid shows mainUrl, but a tap sends originalUrl in
                                // ShowFullImage, and the dialog then displays state.image.
                                AnimatedAsyncImage(
                                    model = item.mainUrl,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight()
                                        .clickable {
                                            onEvent(ClubEvent.ShowFullImage(item.originalUrl))
                                        },
                                    contentScale = ContentScale.Crop,
                                )
                            }
                            // StaggeredGridItemSpan.FullLine stretches the loading footer across
                            // all columns.
                            if (items.loadState.append == LoadState.Loading) {
                                item(
                                    span = StaggeredGridItemSpan.FullLine,
                                    content = imagesLoadingItem,
                                )
                            }
                            // The retry footer here is a plain item that takes one column, unlike
                            // the full-line loading footer above.
                            if (items.loadState.hasError) {
                                item {
                                    ErrorScreen(items::retry)
                                }
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Linked clubs panel. Items are listed as they arrive, with no separate loading or error views,
 * and it closes by resending ShowClubs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Clubs(
    items: LazyPagingItems<BasicContent>,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    hide: () -> Unit,
) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        BackHandler(visible, hide)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = clubsTitle,
                    navigationIcon = { NavigationIcon(hide) }
                )
            },
            content = { paddingValue ->
                LazyColumn(contentPadding = paddingValue) {
                    // Keyed by club id, so list rows keep their identity across page loads.
                    items(
                        count = items.itemCount,
                        key = items.itemKey { it.id }
                    ) {
                        val item = items[it] ?: return@items
                        BasicContentItem(
                            title = item.title,
                            poster = item.poster,
                            modifier = Modifier.clickable {
                                // The id is converted with toLong before being passed to
                                // Screen.Club.
                                onNavigate(Screen.Club(item.id.toLong()))
                            },
                        )
                    }
                }
            }
        )
    }
}

/**
 * Dismissing the sheet sends ShowBottomSheet, which clears the flag. The linked clubs entry is
 * always listed, and join or leave is listed only when a token is stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BottomSheet(state: ClubState, onEvent: (ClubEvent) -> Unit) {
    ModalBottomSheet(onDismissRequest = { onEvent(ClubEvent.ShowBottomSheet) }) {
        ListItem(
            headlineContent = clubsItemHeadline,
            modifier = Modifier.clickable { onEvent(ClubEvent.ShowClubs) },
            leadingContent = clubsItemIcon,
        )
        // With no stored token, neither join nor leave is offered. With a token, isMember picks
        // the one of the two that applies.
        if (preferences.token != null) {
            if (state.isMember) {
                ListItem(
                    headlineContent = leaveClubHeadline,
                    modifier = Modifier.clickable { onEvent(ClubEvent.LeaveClub) },
                    leadingContent = leaveClubIcon,
                )
            } else {
                ListItem(
                    headlineContent = joinClubHeadline,
                    modifier = Modifier.clickable { onEvent(ClubEvent.JoinClub) },
                    leadingContent = joinClubIcon,
                )
            }
        }
        // This spacer is as tall as the system bar insets, so the last entry sits above the
        // navigation bar.
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }
}

/**
 * Shows state.image in a dialog that can be pinch-zoomed. Tapping outside or pressing back calls
 * onDismiss.
 */
@Composable
private fun DialogImage(
    state: ClubState,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        ZoomableAsyncImage(
            model = state.image,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
        )
    }
}
