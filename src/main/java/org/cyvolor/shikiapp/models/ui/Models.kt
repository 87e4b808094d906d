/*
 * UI models and the conversions from API answers: ISO dates become dd.MM.yyyy HH:mm, avatar paths
 * become absolute, and comment HTML is parsed into CommentContent parts.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.models.data.*
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.utils.CommentContent
import org.cyvolor.shikiapp.utils.enums.RelationKind
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.utils.parseComment

/**
 * Each paged flow is built per load and cached in the view model's scope; comments is an empty
 * flow when the club has no topic.
 */
data class Club(
    val id: Long,
    val name: String,
    val image: String?,
    val description: String,
    val isMember: Boolean,
    val members: Flow<PagingData<UserBasic>>,
    val images: Flow<PagingData<ClubImages>>,
    val clubs: Flow<PagingData<BasicContent>>,
    val comments: Flow<PagingData<Comment>>
)

/**
 * Only imageUrl is made absolute by ContentViewModel; videoUrl keeps the API's value.
 */
data class Video(val name: String?, val imageUrl: String?, val videoUrl: String)

data class Related(
    val title: String,
    val poster: String?,
    val relationText: String,
    val kind: RelationKind,
    val route: Screen
)

data class Comment(val user: UserBasic, val date: String, val content: List<CommentContent>)

/**
 * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every call.
 */
private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** An ISO date of the API as the app shows it. */
fun formatDate(iso: String): String = OffsetDateTime.parse(iso).format(dateFormat)

/**
 * copy leaves the source unchanged; a null or empty avatar becomes null.
 */
fun UserBasic.withAbsoluteAvatar() = copy(avatar = absoluteUrl(avatar))

/**
 * formatDate throws on a timestamp without an offset. Inside a pager that turns the page into a
 * load error rather than a crash.
 */
fun CommentData.toComment() = Comment(user.withAbsoluteAvatar(), formatDate(createdAt), parseComment(htmlBody))
