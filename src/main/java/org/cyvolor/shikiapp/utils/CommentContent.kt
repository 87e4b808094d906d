/*
 * Turns comment HTML into a flat list of renderable items that HtmlComment draws. Jsoup parses the
 * body fragment, and parseNodes walks its nodes. Image, video, spoiler, quote, ban and line break
 * elements go through toContent. Runs of inline nodes gather in an InlineText, which builds styled
 * text with link annotations and inline smiley images. Other block elements are unwrapped into the
 * items of their children, and spoilers and quotes parse their bodies recursively the same way.
 */
package org.cyvolor.shikiapp.utils

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.*
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import org.cyvolor.shikiapp.di.absoluteUrl
import org.cyvolor.shikiapp.ui.templates.AnimatedAsyncImage
import org.jsoup.Jsoup
import org.jsoup.nodes.*

/**
 * One renderable piece of a parsed comment, drawn by HtmlComment.
 */
sealed interface CommentContent {
    data class TextContent(val text: AnnotatedString, val inlineContent: Map<String, InlineTextContent>) : CommentContent
    // width and height are 0 when the attribute is missing or not a number; fullUrl is null when
    // the link has no href.
    data class ImageContent(val previewUrl: String, val fullUrl: String?, val width: Float, val height: Float) : CommentContent
    data class VideoContent(val previewUrl: String, val videoUrl: String, val source: String) : CommentContent
    data class SpoilerContent(val title: String, val items: List<CommentContent>) : CommentContent
    data class QuoteContent(val author: String, val items: List<CommentContent>) : CommentContent
    data object LineBreakContent : CommentContent
    data class BanContent(val moderatorAvatar: String, val moderatorName: String, val reason: AnnotatedString) : CommentContent
}

/** Annotation tag of links in parsed text. The value is the absolute URL. */
internal const val URL_TAG = "URL"

/**
 * Parses comment HTML into content items. Null or blank HTML gives an empty list.
 */
fun parseComment(html: String?): List<CommentContent> =
    if (html.isNullOrBlank()) emptyList() else parseNodes(Jsoup.parseBodyFragment(html).body().childNodes())

// Inline nodes collect into one text item until a block form or <br> flushes it
private fun parseNodes(nodes: List<Node>): List<CommentContent> {
    val items = mutableListOf<CommentContent>()
    var text = InlineText()
    // Each flush starts a new InlineText, so the map handed to a built item is not written to
    // again.
    fun flush() {
        text.build()?.let { items += it }
        text = InlineText()
    }
    // For "a<b>b</b><br>c" this gives a text item "ab" with "b" bold, then a line break item, then
    // a text item "c".
    nodes.forEach { node ->
        val element = node as? Element
        val special = element?.toContent()
        when {
            special != null -> { flush(); items += special }
            // Block elements without a form of their own are unwrapped: after a flush, their
            // children become items of this list.
            element != null && element.isBlock -> { flush(); items += parseNodes(element.childNodes()) }
            else -> text.append(node)
        }
    }
    flush()
    return items
}

// Block forms with a content type of their own, or null for any other element
private fun Element.toContent(): CommentContent? = when {
    normalName() == "br" -> CommentContent.LineBreakContent
    // An image link without an img gives null here, so parseNodes then treats it as an ordinary
    // inline link.
    normalName() == "a" && hasClass("b-image") -> selectFirst("img")?.let { img ->
        CommentContent.ImageContent(
            absoluteUrl(img.attr("src")).orEmpty(), absoluteUrl(attr("href").ifBlank { null }),
            img.attr("width").toFloatOrNull() ?: 0f, img.attr("height").toFloatOrNull() ?: 0f
        )
    }
    // A video block needs a link with an href; without one it gets no video item.
    hasClass("b-video") -> selectFirst("a[href]")?.let { link ->
        CommentContent.VideoContent(
            absoluteUrl(selectFirst("img")?.attr("src")).orEmpty(), absoluteUrl(link.attr("href")).orEmpty(), attr("data-hosting")
        )
    }
    // The title is the direct span child and the body the direct div child; a missing one gives an
    // empty title or no items.
    hasClass("b-spoiler_block") -> CommentContent.SpoilerContent(
        selectFirst("> span")?.text().orEmpty(), selectFirst("> div")?.let { parseNodes(it.childNodes()) }.orEmpty()
    )
    hasClass("b-quote") -> CommentContent.QuoteContent(attr("data-author"), parseNodes(childNodes()))
    // Each part is empty when its element is missing; the reason keeps the links and styles of its
    // text.
    hasClass("b-ban") -> CommentContent.BanContent(
        absoluteUrl(selectFirst("a.b-user16 img")?.attr("src")).orEmpty(),
        selectFirst("a.b-user16 span")?.text().orEmpty(),
        inlineText(selectFirst(".resolution")?.childNodes().orEmpty()).text()
    )
    else -> null
}

private fun inlineText(nodes: List<Node>) = InlineText().also { text -> nodes.forEach { text.append(it) } }

private class InlineText {
    private val builder = AnnotatedString.Builder()
    private val inlineContent = mutableMapOf<String, InlineTextContent>()

    fun append(node: Node) {
        // Text nodes are appended; any other node that is not an element stops here, so comment
        // nodes add nothing.
        if (node is TextNode) builder.append(node.text())
        if (node !is Element) return
        when {
            node.normalName() == "br" -> builder.append('\n')
            node.normalName() == "img" && node.hasClass("smiley") -> {
                // Ids run smiley0, smiley1 and so on, because the map grows by one with each
                // smiley.
                val id = "smiley${inlineContent.size}"
                val src = absoluteUrl(node.attr("src"))
                inlineContent[id] = InlineTextContent(Placeholder(20.sp, 20.sp, PlaceholderVerticalAlign.TextCenter)) {
                    AnimatedAsyncImage(model = src, modifier = Modifier.fillMaxSize())
                }
                // The alternate text must not be empty
                builder.appendInlineContent(id, node.attr("alt").ifEmpty { "\uFFFD" })
            }
            else -> {
                val url = absoluteUrl(node.attr("href").takeIf { node.normalName() == "a" && it.isNotBlank() })
                val style = when (node.normalName()) {
                    "b", "strong" -> SpanStyle(fontWeight = FontWeight.Bold)
                    "i", "em" -> SpanStyle(fontStyle = FontStyle.Italic)
                    else -> url?.let { SpanStyle(textDecoration = TextDecoration.Underline) }
                }
                val annotationIndex = url?.let { builder.pushStringAnnotation(URL_TAG, it) }
                val styleIndex = style?.let { builder.pushStyle(it) }
                node.childNodes().forEach { append(it) }
                // Pops everything from the first pushed mark on, inclusive
                (annotationIndex ?: styleIndex)?.let { builder.pop(it) }
            }
        }
    }

    // Collected text without surrounding whitespace
    fun text(): AnnotatedString {
        val all = builder.toAnnotatedString()
        // Example: "  hi \n" keeps "hi" with its styles and links. With only whitespace, start is
        // -1 and the result is empty.
        val start = all.indexOfFirst { !it.isWhitespace() }
        return if (start < 0) AnnotatedString("") else all.subSequence(start, all.indexOfLast { !it.isWhitespace() } + 1)
    }

    // Whitespace-only text gives no item
    fun build(): CommentContent.TextContent? =
        text().takeIf { it.isNotEmpty() }?.let { CommentContent.TextContent(it, inlineContent) }
}

