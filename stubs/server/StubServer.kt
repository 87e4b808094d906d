// Stand-in for the site's API, used by tests and the launcher: it computes every answer from data.json and keeps changes in memory.
@file:Suppress("UNCHECKED_CAST")

package org.cyvolor.shikiapp.stubs

import java.io.File
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME
import kotlinx.serialization.json.*
import okhttp3.mockwebserver.*
import okio.Buffer

private typealias M = MutableMap<String, Any?>

private const val DIR = "stubs/server/"
private val SHORT = setOf("id", "name", "russian", "image", "kind", "score", "aired_on", "released_on")
// Keys whose id (or id list) values name rows of these tables; answers carry the rows' short forms.
private val REFS = mapOf("anime" to "animes", "linked" to "animes", "animes" to "animes", "manga" to "mangas", "mangas" to "mangas",
    "ranobe" to "mangas", "character" to "characters", "characters" to "characters", "person" to "people", "people" to "people",
    "seyu" to "people", "user" to "users", "from" to "users", "to" to "users", "members" to "users")

private class Fail(val code: Int) : Exception()

private fun kt(e: JsonElement): Any? = when (e) {
    is JsonObject -> e.mapValuesTo(mutableMapOf<String, Any?>()) { kt(it.value) }
    is JsonArray -> e.mapTo(mutableListOf()) { kt(it) }
    is JsonNull -> null
    is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.intOrNull ?: e.double
}

private fun json(v: Any?): JsonElement = when (v) {
    is Map<*, *> -> JsonObject(v.entries.associate { it.key as String to json(it.value) })
    is List<*> -> JsonArray(v.map(::json))
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> JsonPrimitive(v as String?)
}

private fun list(v: Any?) = v as? List<*> ?: emptyList<Any?>()
private fun Any?.int() = (this as? String)?.toIntOrNull() ?: this as? Int

/** One request: the signed-in user (by its Bearer token), the query and paging. */
private class Call(r: RecordedRequest, tokens: Set<String>) {
    val url = r.requestUrl!!
    val body = r.body.readUtf8()
    val me = r.getHeader("Authorization")?.removePrefix("Bearer ")?.takeIf { it in tokens }?.removePrefix("token-")?.toInt()
    fun auth() = me ?: throw Fail(401)
    fun q(name: String) = url.queryParameter(name)
    fun page(l: Any?): List<Any?> {
        val limit = q("limit").int()?.coerceAtLeast(1) ?: 20
        return list(l).drop(((q("page").int() ?: 1).coerceAtLeast(1) - 1) * limit).take(limit)
    }
    fun jsonBody() = kt(Json.parseToJsonElement(body)) as M
}

object StubServer {
    private var server: MockWebServer? = null
    private var data: M = mutableMapOf()
    private val tokens = mutableSetOf<String>()
    private val routes = mutableListOf<Pair<Regex, Call.(List<String>) -> Any?>>()
    private val ok = emptyMap<String, Any>()

    /** Starts the server (once), sets the `shikiapp.url` property to it and answers that URL. */
    @Synchronized fun start(): String {
        val s = server ?: MockWebServer().also { reset(); it.dispatcher = dispatcher; it.start(); server = it }
        return s.url("/").toString().also { System.setProperty("shikiapp.url", it) }
    }

    /** Reloads data.json, discarding every change. */
    @Synchronized fun reset() { data = kt(Json.parseToJsonElement(File(DIR + "data.json").readText())) as M }

    /** The token that sign-in gives the user; tests may store it to be signed in. */
    @Synchronized fun tokenOf(userId: Int) = "token-$userId".also { tokens += it }

    private fun rows(table: String) = data[table] as MutableList<M>
    private val mail get() = rows("messages")
    private fun find(table: String, id: Any?) = rows(table).firstOrNull { it["id"] == id.int() }
    private fun short(table: String, id: Any?) =
        find(table, id)?.filterKeys { it in (if (table == "users") setOf("id", "nickname", "avatar") else SHORT) }
    private fun expand(v: Any?, key: String? = null): Any? = when {
        key in REFS && v is Int -> short(REFS[key]!!, v)
        key in REFS && v is List<*> && v.all { it is Int } -> v.mapNotNull { short(REFS[key]!!, it) }
        v is Map<*, *> -> v.entries.associate { (k, x) -> k as String to expand(x, k) }
        v is List<*> -> v.map { expand(it) }
        else -> v
    }
    private fun club(c: M, me: Int?) =
        c.filterKeys { it in setOf("id", "name", "logo", "description_html", "topic_id") } + ("is_member" to (me in list(c["members"])))
    private fun typeOf(m: M) = when (m["kind"]) { "Private" -> "private"; "Anons", "SiteNews" -> "news"; else -> "notifications" }
    /** The user's mail of one type: sent, inbox (all received), private, news or notifications. */
    private fun inbox(me: Int, type: String) = mail.filter {
        if (type == "sent") it["from"] == me && it["kind"] == "Private" else it["to"] == me && (type == "inbox" || typeOf(it) == type)
    }
    private fun other(m: M, me: Int) = if (m["from"] == me) m["to"] else m["from"]
    private fun chat(me: Int, with: Int? = null) =
        mail.filter { it["kind"] == "Private" && me in listOf(it["from"], it["to"]) && (with == null || other(it, me) == with) }

    /** route is "METHOD path-regex"; the groups are the handler's arguments. */
    private fun on(route: String, handle: Call.(List<String>) -> Any?) { routes += Regex(route.replace(" ", " /")) to handle }

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StubServer) {
            val key = "${request.method} ${request.requestUrl!!.encodedPath}"
            // Every GET under /system/ answers with the same placeholder.png whatever image the
            // path names, where the real site serves the file the path points to.
            if (key.startsWith("GET /system/"))
                return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(File(DIR + "placeholder.png").readBytes()))
            val (code, answer) = try {
                val (regex, handle) = routes.firstOrNull { it.first.matches(key) } ?: throw Fail(404)
                200 to (Call(request, tokens).handle(regex.matchEntire(key)!!.groupValues.drop(1)) ?: throw Fail(404))
            } catch (e: Exception) { ((e as? Fail)?.code ?: 400).let { it to mapOf("code" to it) } }
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json(answer).toString())
        }
    }

    init {
        // Signs in the user that data.json names as me for any body with a non-empty code
        // parameter, ignoring grant_type, which an OAuth 2.0 token request must carry.
        on("POST oauth/token") {
            if (!Regex("(^|&)code=[^&]").containsMatchIn(body)) throw Fail(400)
            mapOf("access_token" to tokenOf(data["me"] as Int), "token_type" to "Bearer")
        }
        on("GET api/(animes|mangas|ranobe)") { (kind) ->
            val found = rows(if (kind == "animes") "animes" else "mangas").filter { c ->
                (kind == "animes" || (c["kind"] in setOf("light_novel", "novel")) == (kind == "ranobe")) &&
                    listOf(c["name"], c["russian"]).any { (it as? String)?.contains(q("search").orEmpty(), true) == true }
            }
            page((if (q("order") == "ranked") found.sortedByDescending { (it["score"] as String).toDouble() } else found)
                .map { c -> c.filterKeys { it in SHORT } })
        }
        on("GET api/(animes|mangas|characters|people|topics)/(\\d+)") { (table, id) -> expand(find(table, id)) }
        on("GET api/(animes|mangas)/(\\d+)/(related|roles|screenshots|videos)") { (table, id, part) -> find(table, id)?.let { expand(list(it[part])) } }
        on("GET api/calendar") { expand(rows("calendar").sortedBy { OffsetDateTime.parse(it["next_episode_at"] as String) }) }
        on("GET api/topics") { page(expand(rows("topics").filter { it["forum"] == (q("forum") ?: "news") })) }
        on("GET api/comments") { page(expand(rows("comments").filter { it["topic"] == q("commentable_id").int() })) }
        on("GET api/clubs/(\\d+)") { (id) -> find("clubs", id)?.let { club(it, me) } }
        on("GET api/clubs/(\\d+)/(members|animes|mangas|ranobe|characters|clubs|images)") { (id, part) ->
            val ids = (find("clubs", id) ?: throw Fail(404))[part]
            page(if (part == "clubs") list(ids).mapNotNull { find("clubs", it)?.let { c -> club(c, me) } } else expand(ids, part))
        }
        on("POST api/clubs/(\\d+)/(join|leave)") { (id, action) ->
            val me = auth()
            find("clubs", id)?.also { (it["members"] as MutableList<Any?>).run { remove(me); if (action == "join") add(me) } }?.let { club(it, me) }
        }
        on("GET api/users/whoami") { short("users", auth()) }
        on("GET api/users/(\\d+)") { (id) -> find("users", id)?.minus("favourites") }
        on("GET api/users/(\\d+)/favourites") { (id) -> find("users", id)?.let { expand(it["favourites"] ?: ok) } }
        on("GET api/users/(\\d+)/clubs") { (id) -> find("users", id)?.let { rows("clubs").filter { id.int() in list(it["members"]) }.map { club(it, me) } } }
        on("GET api/users/(\\d+)/(anime|manga)_rates") { (id, kind) ->
            find("users", id)?.let { page(rows("rates").filter { it["user"] == id.int() && kind in it }.map { expand(it - "user") }) }
        }
        on("GET api/users/(\\d+)/(unread_messages|messages)") { (id, part) ->
            val me = auth()
            if (me != id.int()) throw Fail(403)
            if (part == "messages") page(expand(inbox(me, q("type") ?: "inbox").sortedByDescending { it["id"] as Int }))
            else mapOf("messages" to "private", "news" to "news", "notifications" to "notifications")
                .mapValues { (_, type) -> inbox(me, type).count { it["read"] == false } }
        }
        on("POST api/v2/user_rates/(\\d+)/increment") { (id) ->
            val rate = find("rates", id) ?: throw Fail(404)
            if (rate["user"] != auth()) throw Fail(401)
            val field = if ("anime" in rate) "episodes" else "chapters"
            rate[field] = (rate[field] as? Int ?: 0) + 1
            expand(rate - "user")
        }
        on("GET api/dialogs") {
            val me = auth()
            page(chat(me).groupBy { other(it, me) }.values.map { it.maxBy { m -> m["id"] as Int } }.sortedByDescending { it["id"] as Int }
                .map { mapOf("target_user" to short("users", other(it, me)), "message" to expand(it)) })
        }
        on("GET api/dialogs/(\\d+)") { (id) -> page(expand(chat(auth(), id.int()).sortedBy { it["id"] as Int })) }
        on("DELETE api/dialogs/(\\d+)") { (id) -> ok.also { mail.removeAll(chat(auth(), id.int())) } }
        on("POST api/messages") {
            val m = jsonBody()["message"] as M
            val message = mutableMapOf("id" to (mail.maxOfOrNull { it["id"] as Int } ?: 0) + 1, "kind" to (m["kind"] ?: "Private"),
                "read" to false, "html_body" to m["body"], "created_at" to OffsetDateTime.now().withNano(0).format(ISO_OFFSET_DATE_TIME),
                "from" to auth(), "to" to (find("users", m["to_id"]) ?: throw Fail(404))["id"])
            expand(message.also { mail += it })
        }
        on("DELETE api/messages/(\\d+)") { (id) ->
            val me = auth()
            ok.takeIf { mail.removeAll { it["id"] == id.int() && me in listOf(it["from"], it["to"]) } }
        }
        on("POST api/messages/mark_read") {
            val (me, body) = auth() to jsonBody()
            ok.also { mail.filter { it["to"] == me && it["id"] in list(body["ids"]) }.forEach { it["read"] = body["is_read"] ?: true } }
        }
        on("POST api/messages/(read_all|delete_all)") { (action) ->
            val chosen = inbox(auth(), q("type") ?: "notifications")
            ok.also { if (action == "read_all") chosen.forEach { it["read"] = true } else mail.removeAll(chosen) }
        }
    }
}
