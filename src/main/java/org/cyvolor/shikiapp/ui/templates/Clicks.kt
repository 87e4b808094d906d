package org.cyvolor.shikiapp.ui.templates

import org.cyvolor.shikiapp.models.ui.Related
import org.cyvolor.shikiapp.models.ui.list.BasicContent

// Click handlers of the list items: each opens its item's route.

internal class ProfilesClick(private val onNavigate: (Any) -> Unit, private val item: BasicContent) : () -> Unit {
    override fun invoke() = onNavigate(item.route)
}

internal class ProfilesFullClick(private val onNavigate: (Any) -> Unit, private val item: BasicContent) : () -> Unit {
    override fun invoke() = onNavigate(item.route)
}

internal class RelatedClick(private val onNavigate: (Any) -> Unit, private val related: Related) : () -> Unit {
    override fun invoke() = onNavigate(related.route)
}

/** Opens the favourite with [onNavigate]; [navigate] closes the favourites dialog. */
internal class DialogFavouritesClick(
    private val onNavigate: (Any) -> Unit,
    private val navigate: (Any) -> Unit,
    private val item: BasicContent
) : () -> Unit {
    override fun invoke() {
        navigate(item.route)
        onNavigate(item.route)
    }
}
