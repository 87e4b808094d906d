package org.cyvolor.shikiapp.utils.extensions

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import kotlin.reflect.KClass
import org.cyvolor.shikiapp.utils.navigation.Screen

/** Whether this entry's destination, or a graph around it, has the route class [route]. */
fun NavBackStackEntry?.isCurrentRoute(route: KClass<*>): Boolean =
    this?.destination?.hierarchy?.any { it.hasRoute(route) } == true

/** Opens a bottom bar entry, keeping one copy of it and the state of the others. */
fun NavHostController.toBottomBarItem(screen: Screen) = navigate(screen) {
    popUpTo(graph.findStartDestination().id) { saveState = true }
    launchSingleTop = true
    restoreState = true
}

/** Shows [text] briefly, on the main thread whichever thread the caller resumed on. */
fun Context.showToast(@StringRes text: Int) =
    ContextCompat.getMainExecutor(this).execute { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
