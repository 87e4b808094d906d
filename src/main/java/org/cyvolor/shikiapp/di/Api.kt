/*
 * Declares the site's endpoints for Retrofit. Each suspend method becomes one HTTP call, and the
 * converter set in Network decodes its JSON answer into the models.data types; a missing required
 * field fails the call. Path values such as kind go into the URL as given, so callers must pass
 * the exact plural segment. The paging helper treats a page shorter than limit as the last one.
 * Methods without a return type complete once the request succeeds, and no body is read.
 */
package org.cyvolor.shikiapp.di

import org.cyvolor.shikiapp.models.data.*
import retrofit2.http.*

/** The site's REST API; paged calls take page (from 1) and limit. */
interface Api {
    /** kind is animes, mangas or ranobe. */
    @GET("api/{kind}")
    suspend fun catalog(
        @Path("kind") kind: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("search") search: String?,
        @Query("order") order: String = "ranked"
    ): List<ContentShort>

    /** kind is animes or mangas. */
    @GET("api/{kind}/{id}")
    suspend fun content(@Path("kind") kind: String, @Path("id") id: Int): ContentDetail

    // An entry may hold an anime, a manga or neither. ContentViewModel prefers the anime and drops
    // entries that have neither.
    @GET("api/{kind}/{id}/related")
    suspend fun related(@Path("kind") kind: String, @Path("id") id: Int): List<RelatedData>

    // Fetched once per title. ContentViewModel splits this one answer into characters and authors.
    @GET("api/{kind}/{id}/roles")
    suspend fun roles(@Path("kind") kind: String, @Path("id") id: Int): List<Role>

    // The path is fixed to animes, so ContentViewModel calls this and videos only for anime.
    @GET("api/animes/{id}/screenshots")
    suspend fun screenshots(@Path("id") id: Int): List<Image>

    @GET("api/animes/{id}/videos")
    suspend fun videos(@Path("id") id: Int): List<VideoData>

    @GET("api/characters/{id}")
    suspend fun character(@Path("id") id: Int): CharacterDetail

    @GET("api/people/{id}")
    suspend fun person(@Path("id") id: Int): PersonDetail

    // Not paged: the whole list comes in one answer, which CalendarViewModel sorts and groups by
    // day.
    @GET("api/calendar")
    suspend fun calendar(): List<CalendarEntry>

    @GET("api/topics")
    suspend fun news(@Query("page") page: Int, @Query("limit") limit: Int, @Query("forum") forum: String = "news"): List<Topic>

    @GET("api/topics/{id}")
    suspend fun topic(@Path("id") id: Int): Topic

    // commentable_id is a topic id, not the title or club id. It is a title's or club's topicId,
    // or a news topic's own id. commentable_type defaults to Topic.
    @GET("api/comments")
    suspend fun comments(
        @Query("commentable_id") topicId: Long,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("commentable_type") type: String = "Topic"
    ): List<CommentData>

    @GET("api/clubs/{id}")
    suspend fun club(@Path("id") id: Long): ClubData

    // Avatars may be relative paths, so ClubViewModel passes each member through
    // withAbsoluteAvatar.
    @GET("api/clubs/{id}/members")
    suspend fun clubMembers(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<UserBasic>

    /** kind is animes, mangas, ranobe or characters. */
    @GET("api/clubs/{id}/{kind}")
    suspend fun clubContent(@Path("id") id: Long, @Path("kind") kind: String, @Query("page") page: Int, @Query("limit") limit: Int): List<ContentShort>

    @GET("api/clubs/{id}/clubs")
    suspend fun clubClubs(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<ClubData>

    @GET("api/clubs/{id}/images")
    suspend fun clubImages(@Path("id") id: Long, @Query("page") page: Int, @Query("limit") limit: Int): List<ClubImages>

    // No body is read. ClubViewModel sets isMember itself once this returns without an exception,
    // and leaveClub is handled the same way.
    @POST("api/clubs/{id}/join")
    suspend fun joinClub(@Path("id") id: Long)

    @POST("api/clubs/{id}/leave")
    suspend fun leaveClub(@Path("id") id: Long)

    // UserRatesViewModel calls this only when a token is stored, and compares the returned id with
    // the list owner's id.
    @GET("api/users/whoami")
    suspend fun whoami(): UserBasic

    @GET("api/users/{id}")
    suspend fun user(@Path("id") id: Int): UserDetail

    @GET("api/users/{id}/favourites")
    suspend fun favourites(@Path("id") id: Int): Favourites

    @GET("api/users/{id}/clubs")
    suspend fun userClubs(@Path("id") id: Int): List<ClubData>

    /** kind is anime_rates or manga_rates. */
    @GET("api/users/{id}/{kind}")
    suspend fun userRates(@Path("id") id: Int, @Path("kind") kind: String, @Query("page") page: Int, @Query("limit") limit: Int): List<UserRate>

    @GET("api/users/{id}/unread_messages")
    suspend fun unread(@Path("id") id: Int): Unread

    @GET("api/users/{id}/messages")
    suspend fun messages(@Path("id") id: Int, @Query("type") type: String, @Query("page") page: Int, @Query("limit") limit: Int): List<Message>

    // The answer is the rate after the change. UserRatesViewModel reads its episodes, or else its
    // chapters, as the new count.
    @POST("api/v2/user_rates/{id}/increment")
    suspend fun increment(@Path("id") id: Int): UserRate

    @GET("api/dialogs")
    suspend fun dialogs(@Query("page") page: Int, @Query("limit") limit: Int): List<DialogData>

    @GET("api/dialogs/{userId}")
    suspend fun dialog(@Path("userId") userId: Int, @Query("page") page: Int, @Query("limit") limit: Int): List<Message>

    @DELETE("api/dialogs/{userId}")
    suspend fun deleteDialog(@Path("userId") userId: Int)

    // NewMessage nests the body under a message key. fromId and toId go out as from_id and to_id
    // through the snake_case naming.
    @POST("api/messages")
    suspend fun sendMessage(@Body message: NewMessage): Message

    @DELETE("api/messages/{id}")
    suspend fun deleteMessage(@Path("id") id: Int)

    @POST("api/messages/mark_read")
    suspend fun markRead(@Body ids: MessageIds)

    /** type is notifications (or news). */
    @POST("api/messages/read_all")
    suspend fun readAll(@Query("type") type: String)

    @POST("api/messages/delete_all")
    suspend fun deleteAll(@Query("type") type: String)

    // Form-encoded OAuth 2 code exchange: redirectUri must match the one the code was issued for.
    // Once the returned token is stored in preferences.token, the shared client sends it as a
    // Bearer header.
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun token(
        @Field("code") code: String,
        @Field("client_id") clientId: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("grant_type") grantType: String = "authorization_code"
    ): Token
}
