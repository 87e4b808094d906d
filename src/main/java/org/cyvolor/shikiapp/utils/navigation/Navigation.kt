/*
 * Hosts the app's navigation: a Scaffold whose bottom bar lists every Menu entry, and a NavHost
 * that maps each Screen route type to its screen composable. Navigation watches the current back
 * stack entry, shows the bar only when that entry matches one of the Menu routes, and passes the
 * entry down so the bar can highlight the active item. Screens receive the controller's navigate,
 * and detail screens also navigateUp, as callbacks. Several detail routes can also be opened from
 * external web links.
 */
package org.cyvolor.shikiapp.utils.navigation

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ShortNavigationBar
import androidx.compose.material3.ShortNavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navDeepLink
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.screens.AnimeScreen
import org.cyvolor.shikiapp.screens.CalendarScreen
import org.cyvolor.shikiapp.screens.CatalogScreen
import org.cyvolor.shikiapp.screens.CharacterScreen
import org.cyvolor.shikiapp.screens.ClubScreen
import org.cyvolor.shikiapp.screens.MangaScreen
import org.cyvolor.shikiapp.screens.NewsDetail
import org.cyvolor.shikiapp.screens.NewsScreen
import org.cyvolor.shikiapp.screens.PersonScreen
import org.cyvolor.shikiapp.screens.ProfileScreen
import org.cyvolor.shikiapp.screens.UserRates
import org.cyvolor.shikiapp.screens.UserScreen
import org.cyvolor.shikiapp.utils.enums.Menu
import org.cyvolor.shikiapp.utils.extensions.isCurrentRoute
import org.cyvolor.shikiapp.utils.extensions.toBottomBarItem
import kotlin.reflect.KClass

@Composable
fun Navigation(navigator: NavHostController) {
    val barVisibility = LocalBarVisibility.current
    val backstack by navigator.currentBackStackEntryAsState()
    // Menu routes are compared by class rather than by instance, so a route object that carries
    // arguments still counts as the same destination. The list is built once per composition
    // lifetime.
    val routes = remember { Menu.entries.map { it.route::class } }
    // The bottom bar is shown only on top-level menu destinations
    LaunchedEffect(backstack, barVisibility) {
        // The effect reruns on every back stack change, so moving from a Menu route to a detail
        // screen hides the bar, and returning to a Menu route shows it again.
        if (routes.any { backstack.isCurrentRoute(it) }) {
            barVisibility.show()
        } else {
            barVisibility.hide()
        }
    }
    // The Scaffold's inner padding already accounts for the bottom bar, whether it is shown or
    // hidden, and that padding is passed to the NavHost.
    Scaffold(
        bottomBar = {
            AnimatedVisibility(
                visible = barVisibility.isVisible,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                // This lambda is rebuilt on each recomposition so that it always reads the latest
                // back stack entry.
                val selected = { route: KClass<*> ->
                    backstack.isCurrentRoute(route)
                }
                // Remembering the lambda against navigator keeps one instance while the controller
                // stays the same, so the bar is not handed a new callback on every recomposition.
                val onClick = remember(navigator) {
                    { screen: Screen ->
                        navigator.toBottomBarItem(screen)
                    }
                }
                BottomNavigationBar(
                    selected,
                    onClick
                )
            }
        }
    ) { innerPadding ->
        AppNavHost(
            navigator = navigator,
            modifier = Modifier.padding(innerPadding)
        )
    }
}

@Composable
private fun AppNavHost(
    navigator: NavHostController,
    modifier: Modifier
) {
    // The start destination is read from preferences when AppNavHost composes, which lets the user
    // choose which Menu page opens first.
    val startDestinations = preferences.startPage.route

    NavHost(
        navController = navigator,
        startDestination = startDestinations,
        modifier = modifier.consumeWindowInsets(WindowInsets.systemBars)
    ) {
        // Top-level Menu destinations get only a navigate callback, because they are the roots of
        // the back stack.
        composable<Screen.Catalog> {
            CatalogScreen(navigator::navigate)
        }
        composable<Screen.Calendar> {
            CalendarScreen(navigator::navigate)
        }
        composable<Screen.News> {
            NewsScreen(navigator::navigate)
        }
        composable<Screen.Profile>(
            deepLinks = listOf(navDeepLink<Screen.Login>(
                basePath = "*"
            ) {
                uriPattern = "app://login?code={code}"
            })
        ) {
            ProfileScreen(navigator::navigate)
        }
        composable<Screen.Anime>(
            deepLinks = listOf(navDeepLink<Screen.Anime>(
                basePath = "*"
            ) {
                // Restricting the link to ACTION_VIEW means only view intents, such as a tapped
                // browser link, are matched.
                action = Intent.ACTION_VIEW
                uriPattern = "https://shikimori.io/animes/{id}-.*"
            }, navDeepLink<Screen.Anime>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shiki.one/animes/{id}-.*"
            })
        ) {
            AnimeScreen(navigator::navigate, navigator::navigateUp)
        }
        composable<Screen.Manga>(
            deepLinks = listOf(navDeepLink<Screen.Manga>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shikimori.io/mangas/{id}-.*"
            }, navDeepLink<Screen.Manga>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                // The ranobe and mangas paths on both hosts all open the same Manga destination.
                uriPattern = "https://shikimori.io/ranobe/{id}-.*"
            }, navDeepLink<Screen.Manga>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shiki.one/mangas/{id}-.*"
            }, navDeepLink<Screen.Manga>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shiki.one/ranobe/{id}-.*"
            })
        ) {
            MangaScreen(navigator::navigate, navigator::navigateUp)
        }
        composable<Screen.Character>(
            deepLinks = listOf(navDeepLink<Screen.Character>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shikimori.io/characters/{id}-.*"
            }, navDeepLink<Screen.Character>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shiki.one/characters/{id}-.*"
            })
        ) {
            CharacterScreen(navigator::navigate, navigator::navigateUp)
        }
        composable<Screen.Person>(
            deepLinks = listOf(navDeepLink<Screen.Person>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shikimori.io/people/{id}-.*"
            }, navDeepLink<Screen.Person>(
                basePath = "*"
            ) {
                action = Intent.ACTION_VIEW
                uriPattern = "https://shiki.one/people/{id}-.*"
            })
        ) {
            PersonScreen(navigator::navigate, navigator::navigateUp)
        }
        // User, Club, NewsDetail and UserRates have no deep links, so they are reachable only
        // through in-app navigation.
        composable<Screen.User> {
            UserScreen(navigator::navigate, navigator::navigateUp)
        }
        composable<Screen.Club> {
            ClubScreen(navigator::navigate, navigator::navigateUp)
        }
        composable<Screen.NewsDetail> {
            NewsDetail(navigator::navigate, navigator::navigateUp)
        }
        composable<Screen.UserRates> {
            UserRates(navigator::navigate, navigator::navigateUp)
        }
    }
}

/**
 * The bar does no navigation or route checks of its own. It gets selection through the selected
 * predicate and sends clicks back through onClick.
 */
@Composable
private fun BottomNavigationBar(
    selected: (KClass<*>) -> Boolean,
    onClick: (destination: Screen) -> Unit
) {
    ShortNavigationBar {
        // Items appear in the order of the Menu entries, and each item is checked with the same
        // class-based test that Navigation uses.
        Menu.entries.forEach { screen ->
            ShortNavigationBarItem(
                selected = selected(screen.route::class),
                onClick = { onClick(screen.route) },
                icon = {
                    Icon(
                        painter = painterResource(screen.icon),
                        contentDescription = null
                    )
                },
                label = if (selected(screen.route::class)) {
                    {
                        // Only the selected item gets a label. The text shrinks in 0.5 sp steps
                        // from the current style's font size, down to 1 sp, until it fits the item
                        // width.
                        Text(
                            text = stringResource(screen.title),
                            autoSize = TextAutoSize.StepBased(
                                minFontSize = 1.sp,
                                maxFontSize = LocalTextStyle.current.fontSize,
                                stepSize = 0.5.sp
                            )
                        )
                    }
                } else null
            )
        }
    }
}
