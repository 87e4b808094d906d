// Stand-in for the site's API, used by tests and the launcher: it computes every answer from data.json and keeps changes in memory.
package org.cyvolor.shikiapp.stubs

import kotlinx.serialization.json.*
import okhttp3.mockwebserver.*
import okio.Buffer
import java.io.File
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private typealias M = MutableMap<String, Any?>
private typealias Rows = MutableList<M>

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
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> JsonNull
}

private fun list(v: Any?) = v as? List<*> ?: emptyList<Any?>()
private fun Any?.int() = (this as? String)?.toInt() ?: this as? Int

/** One request: the signed-in user (by the Bearer token), query and paging helpers. */
private class Call(r: RecordedRequest, tokens: Set<String>) {
    val url = r.requestUrl!!
    val body = r.body.readUtf8()
    val me = r.getHeader("Authorization")?.removePrefix("Bearer ")?.takeIf { it in tokens }?.removePrefix("token-")?.toInt()
    fun auth() = me ?: throw Fail(401)
    fun q(name: String) = url.queryParameter(name)
    fun page(l: Any?): List<Any?> {
        val limit = q("limit")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        return list(l).drop(((q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * limit).take(limit)
    }
    fun jsonBody() = kt(Json.parseToJsonElement(body)) as M
}

@Suppress("UNCHECKED_CAST")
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

    private fun rows(table: String) = data[table] as Rows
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
    private fun typeOf(m: M) = when (m["kind"]) { "Private" -> "private"; "Anons", "Ongoing", "Released", "SiteNews" -> "news"; else -> "notifications" }
    private fun other(m: M, me: Int) = if (m["from"] == me) m["to"] else m["from"]
    private fun chat(me: Int, with: Int? = null) = rows("messages")
        .filter { it["kind"] == "Private" && me in listOf(it["from"], it["to"]) && (with == null || other(it, me) == with) }
    private fun content(kind: String) = rows(if (kind == "animes") "animes" else "mangas")
    private fun on(method: String, path: String, handle: Call.(List<String>) -> Any?) { routes += Regex("$method /$path") to handle }

    private val dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StubServer) {
            val key = "${request.method} ${request.requestUrl!!.encodedPath}"
            if (key.startsWith("GET /system/"))
                return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(File(DIR + "placeholder.png").readBytes()))
            val (code, answer) = try {
                val (regex, handle) = routes.firstOrNull { it.first.matches(key) } ?: throw Fail(404)
                200 to (Call(request, tokens).handle(regex.matchEntire(key)!!.groupValues.drop(1)) ?: throw Fail(404))
            } catch (f: Fail) { f.code to mapOf("code" to f.code) }
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json(answer).toString())
        }
    }

    init {
        on("POST", "oauth/token") {
            if (!Regex("(^|&)code=[^&]").containsMatchIn(body)) throw Fail(400)
            mapOf("access_token" to tokenOf(data["me"] as Int), "token_type" to "Bearer")
        }
        on("GET", "api/(animes|mangas|ranobe)") { (kind) ->
            val search = q("search").orEmpty()
            val found = content(kind).filter { c ->
                (kind == "animes" || (c["kind"] in setOf("light_novel", "novel")) == (kind == "ranobe")) &&
                    listOf(c["name"], c["russian"]).any { it.toString().contains(search, true) }
            }
            page((if (q("order") == "ranked") found.sortedByDescending { (it["score"] as String).toDouble() } else found)
                .map { c -> c.filterKeys { it in SHORT } })
        }
        on("GET", "api/(animes|mangas|ranobe)/(\\d+)") { (kind, id) ->
            find(kind, id)
            content(kind).find { it["id"] == id.int() }?.let { c -> expand(c.filterKeys { it !in setOf("related", "roles", "screenshots", "videos") }) }
        }
        on("GET", "api/(animes|mangas|ranobe)/(\\d+)/(related|roles)") { (kind, id, part) ->
            content(kind).find { it["id"] == id.int() }?.let { expand(list(it[part])) }
        }
        on("GET", "api/animes/(\\d+)/(screenshots|videos)") { (id, part) -> find("animes", id)?.let { list(it[part]) } }
        on("GET", "api/(characters|people|topics)/(\\d+)") { (table, id) -> expand(find(table, id)) }
        on("GET", "api/calendar") { expand(rows("calendar").sortedBy { OffsetDateTime.parse(it["next_episode_at"] as String) }) }
        on("GET", "api/topics") { page(expand(rows("topics").filter { it["forum"] == (q("forum") ?: "news") })) }
        on("GET", "api/comments") { page(expand(rows("comments").filter { it["topic"] == q("commentable_id").int() })) }
        on("GET", "api/clubs/(\\d+)") { (id) -> find("clubs", id)?.let { club(it, me) } }
        on("GET", "api/clubs/(\\d+)/(members|animes|mangas|ranobe|characters|clubs|images)") { (id, part) ->
            find("clubs", id)?.get(part).let { ids ->
                page(if (part == "clubs") list(ids).mapNotNull { find("clubs", it)?.let { c -> club(c, me) } } else expand(ids, part))
            }.takeIf { find("clubs", id) != null }
        }
        on("POST", "api/clubs/(\\d+)/(join|leave)") { (id, action) ->
            val me = auth()
            find("clubs", id)?.let { c ->
                val members = c.getOrPut("members") { mutableListOf<Any?>() } as MutableList<Any?>
                members -= me
                if (action == "join") members += me
                club(c, me)
            }
        }
        on("GET", "api/users/whoami") { short("users", auth()) }
        on("GET", "api/users/(\\d+)") { (id) -> find("users", id)?.minus("favourites") }
        on("GET", "api/users/(\\d+)/favourites") { (id) -> find("users", id)?.let { expand(it["favourites"] ?: ok) } }
        on("GET", "api/users/(\\d+)/clubs") { (id) -> find("users", id)?.let { rows("clubs").filter { id.int() in list(it["members"]) }.map { club(it, me) } } }
        on("GET", "api/users/(\\d+)/(anime|manga)_rates") { (id, kind) ->
            find("users", id)?.let { page(rows("rates").filter { it["user"] == id.int() && kind in it }.map { expand(it - "user") }) }
        }
        on("GET", "api/users/(\\d+)/(unread_messages|messages)") { (id, part) ->
            val me = auth()
            if (me != id.int()) throw Fail(403)
            val type = q("type") ?: "inbox"
            val mine = rows("messages").filter {
                if (type == "sent") it["from"] == me && it["kind"] == "Private" else it["to"] == me && (type == "inbox" || typeOf(it) == type)
            }
            if (part == "messages") page(expand(mine.sortedByDescending { it["id"] as Int }))
            else mine.filter { it["read"] == false }.groupingBy(::typeOf).eachCount()
                .let { mapOf("messages" to (it["private"] ?: 0), "news" to (it["news"] ?: 0), "notifications" to (it["notifications"] ?: 0)) }
        }
        on("POST", "api/v2/user_rates/(\\d+)/increment") { (id) ->
            val me = auth()
            find("rates", id)?.let { r ->
                if (r["user"] != me) throw Fail(401)
                val field = if ("anime" in r) "episodes" else "chapters"
                r[field] = (r[field] as? Int ?: 0) + 1
                expand(r - "user")
            }
        }
        on("GET", "api/dialogs") {
            val me = auth()
            page(chat(me).groupBy { other(it, me) }.values.map { it.maxBy { m -> m["id"] as Int } }.sortedByDescending { it["id"] as Int }
                .map { mapOf("target_user" to short("users", other(it, me)), "message" to expand(it)) })
        }
        on("GET", "api/dialogs/(\\d+)") { (id) -> page(expand(chat(auth(), id.int()).sortedBy { it["id"] as Int })) }
        on("DELETE", "api/dialogs/(\\d+)") { (id) -> ok.also { rows("messages").removeAll(chat(auth(), id.int())) } }
        on("POST", "api/messages") {
            val me = auth()
            val m = jsonBody()["message"] as M
            find("users", m["to_id"])?.let {
                val message = mutableMapOf("id" to rows("messages").maxOf { it["id"] as Int } + 1, "kind" to (m["kind"] ?: "Private"),
                    "read" to false, "html_body" to m["body"], "from" to me, "to" to it["id"],
                    "created_at" to OffsetDateTime.now(ZoneOffset.ofHours(3)).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                rows("messages") += message
                expand(message)
            }
        }
        on("DELETE", "api/messages/(\\d+)") { (id) ->
            val me = auth()
            ok.takeIf { rows("messages").removeAll { it["id"] == id.int() && me in listOf(it["from"], it["to"]) } }
        }
        on("POST", "api/messages/mark_read") {
            val me = auth()
            val body = jsonBody()
            rows("messages").filter { it["to"] == me && it["id"] in list(body["ids"]) }.forEach { it["read"] = body["is_read"] ?: true }
            ok
        }
        on("POST", "api/messages/(read_all|delete_all)") { (action) ->
            val me = auth()
            val chosen = rows("messages").filter { it["to"] == me && typeOf(it) == (q("type") ?: "notifications") }
            if (action == "read_all") chosen.forEach { it["read"] = true } else rows("messages").removeAll(chosen)
            ok
        }
    }
}
