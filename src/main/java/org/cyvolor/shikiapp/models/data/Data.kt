/*
 * Serializable shapes of the site's answers and of the bodies the app posts. The shared Json
 * ignores unknown keys, so each class lists only the fields the app reads. A field with a default
 * may be absent from the answer; a field without one must be present, or the whole call fails.
 * ContentShort is the common list entry nested in most answers. Image.original holds a path that
 * absoluteUrl turns into a full address.
 */
package org.cyvolor.shikiapp.models.data

import kotlinx.serialization.Serializable

// Shapes of the site's JSON answers; names map from snake_case (see di.Network).

@Serializable
data class Image(val original: String = "")

/**
 * avatar may be relative; withAbsoluteAvatar makes it absolute before display.
 */
@Serializable
data class UserBasic(val id: Int, val nickname: String, val avatar: String? = null)

/**
 * ClubViewModel rebuilds each entry with both urls made absolute, so this type holds either form.
 */
@Serializable
data class ClubImages(val id: Int, val mainUrl: String, val originalUrl: String)

/** A list entry of anime, manga, ranobe, characters or people. */
@Serializable
data class ContentShort(
    val id: Int,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val kind: String? = null,
    val score: String? = null,
    val airedOn: String? = null,
    val releasedOn: String? = null
)

/** An anime or manga page. */
@Serializable
data class ContentDetail(
    val id: Int,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val kind: String? = null,
    val score: String? = null,
    val episodes: Int? = null,
    val chapters: Int? = null,
    val airedOn: String? = null,
    val releasedOn: String? = null,
    val descriptionHtml: String? = null,
    val topicId: Long? = null
)

/**
 * relationRussian is shown as the label, and relationKind is mapped through RelationKind.of.
 */
@Serializable
data class RelatedData(
    val relationRussian: String? = null,
    val relationKind: String? = null,
    val anime: ContentShort? = null,
    val manga: ContentShort? = null
)

/**
 * One credit holds a character, a person or both. ContentViewModel reads each field on its own, so
 * an entry with both lands in both lists.
 */
@Serializable
data class Role(val roles: List<String> = emptyList(), val character: ContentShort? = null, val person: ContentShort? = null)

/**
 * url and imageUrl are required, so one video missing either fails the whole videos call and with
 * it the content page.
 */
@Serializable
data class VideoData(val name: String? = null, val url: String, val imageUrl: String)

@Serializable
data class CharacterDetail(
    val id: Int,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val descriptionHtml: String? = null,
    val seyu: List<ContentShort> = emptyList(),
    val animes: List<ContentShort> = emptyList(),
    val mangas: List<ContentShort> = emptyList()
)

/**
 * PersonViewModel keeps the anime if present, else the manga, and drops works with neither.
 */
@Serializable
data class Work(val anime: ContentShort? = null, val manga: ContentShort? = null, val role: String? = null)

/**
 * Only characters are read; PersonViewModel flattens them across all roles.
 */
@Serializable
data class PersonRole(val characters: List<ContentShort> = emptyList())

@Serializable
data class PersonDetail(
    val id: Int,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val jobTitle: String? = null,
    val works: List<Work> = emptyList(),
    val roles: List<PersonRole> = emptyList()
)

/**
 * nextEpisodeAt must carry a zone offset, because airTime parses it with OffsetDateTime; one bad
 * value fails the calendar load.
 */
@Serializable
data class CalendarEntry(val nextEpisode: Int, val nextEpisodeAt: String, val anime: ContentShort)

/**
 * Used for news list items and for a single news page alike.
 */
@Serializable
data class Topic(
    val id: Int,
    val topicTitle: String,
    val htmlBody: String? = null,
    val createdAt: String,
    val user: UserBasic,
    val linked: ContentShort? = null
)

/**
 * htmlBody is required here, unlike in Topic, and goes through parseComment.
 */
@Serializable
data class CommentData(val id: Int, val user: UserBasic, val htmlBody: String, val createdAt: String)

/**
 * id is a Long, unlike most ids. toBasic converts it to Int for BasicContent while Screen.Club
 * keeps the Long.
 */
@Serializable
data class ClubData(
    val id: Long,
    val name: String,
    val logo: Image = Image(),
    val descriptionHtml: String? = null,
    val topicId: Long? = null,
    val isMember: Boolean = false
)

@Serializable
data class UserDetail(
    val id: Int,
    val nickname: String,
    val avatar: String? = null,
    val name: String? = null,
    val sex: String? = null,
    val fullYears: Int? = null,
    val lastOnline: String? = null
)

@Serializable
data class Favourites(
    val animes: List<ContentShort> = emptyList(),
    val mangas: List<ContentShort> = emptyList(),
    val characters: List<ContentShort> = emptyList(),
    val people: List<ContentShort> = emptyList()
)

/**
 * Holds either an anime or a manga. UserRatesViewModel takes episodes first, then chapters, then
 * 0.
 */
@Serializable
data class UserRate(
    val id: Int,
    val episodes: Int? = null,
    val chapters: Int? = null,
    val anime: ContentShort? = null,
    val manga: ContentShort? = null
)

/**
 * Each counter is 0 when absent from the answer.
 */
@Serializable
data class Unread(val messages: Int = 0, val news: Int = 0, val notifications: Int = 0)

@Serializable
data class Message(
    val id: Int,
    val kind: String? = null,
    val read: Boolean = false,
    val htmlBody: String? = null,
    val createdAt: String,
    val from: UserBasic,
    val to: UserBasic
)

@Serializable
data class DialogData(val targetUser: UserBasic, val message: Message)

/**
 * Only access_token is read from the token answer.
 */
@Serializable
data class Token(val accessToken: String)

/**
 * Encoded with snake_case keys, so fromId and toId are sent as from_id and to_id.
 */
@Serializable
data class MessageBody(val body: String, val fromId: Int, val toId: Int, val kind: String = "Private")

/**
 * Wraps the body under a message key, the shape sendMessage posts.
 */
@Serializable
data class NewMessage(val message: MessageBody)

/**
 * Posted by markRead; isRead goes out as is_read.
 */
@Serializable
data class MessageIds(val ids: List<Int>, val isRead: Boolean = true)
