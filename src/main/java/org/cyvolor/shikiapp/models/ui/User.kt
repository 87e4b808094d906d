/*
 * The user profile shown on a user page: identity, a facts line and two lists of entries.
 */
package org.cyvolor.shikiapp.models.ui

import org.cyvolor.shikiapp.models.ui.list.BasicContent

data class User(
    val id: Int,
    val nickname: String,
    val avatar: String?,
    val facts: String,
    val favourites: List<BasicContent>,
    val clubs: List<BasicContent>
)
