/*
 * Checks parseComment, which turns comment HTML into a list of CommentContent items, and
 * flattenImages over that list. Styled text, links and smileys merge into one annotated
 * TextContent, while line breaks, images and videos become separate items. Spoiler, quote and ban
 * blocks nest their own items, and flattenImages gathers the images they hold.
 */
package org.cyvolor.shikiapp.utils

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.cyvolor.shikiapp.di.baseUrl
import org.cyvolor.shikiapp.utils.CommentContent.*
import org.cyvolor.shikiapp.utils.extensions.flattenImages
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommentParserTest {
    /**
     * Trimming the slash lets "$base/x" hold exactly one slash, whether or not baseUrl ends with
     * one.
     */
    private val base = baseUrl.trimEnd('/')

    @Test
    fun textStylesLinksAndSmileys() {
        // Both null and whitespace-only input give an empty list.
        assertTrue(parseComment(null).isEmpty() && parseComment(" \n ").isEmpty())
        val html = " Hi <b>bold</b> <i>it</i> <a href=\"/x\">link</a><img class=\"smiley\" src=\"/s.gif\" alt=\":)\"> "
        val content = parseComment(html).single() as TextContent
        val text = content.text
        assertEquals("Hi bold it link:)", text.text)
        val styles = text.spanStyles
        // The outer spaces are dropped, so in "Hi bold it link:)" bold spans 3 to 7, italic 8 to
        // 10 and the link 11 to 15. The smiley's alt ":)" follows at 15.
        assertEquals(listOf(3 to 7, 8 to 10, 11 to 15), styles.map { it.start to it.end })
        assertEquals(FontWeight.Bold, styles[0].item.fontWeight)
        assertEquals(FontStyle.Italic, styles[1].item.fontStyle)
        assertEquals(TextDecoration.Underline, styles[2].item.textDecoration)
        // Offset 12 lies inside "link", and its relative href /x comes back resolved against the
        // base URL; offset 2 in "Hi" has no URL annotation.
        assertEquals("$base/x", text.getStringAnnotations("URL", 12, 12).single().item)
        assertTrue(text.getStringAnnotations("URL", 2, 2).isEmpty())
        assertEquals(setOf("smiley0"), content.inlineContent.keys)
    }

    @Test
    fun lineBreakImageAndVideo() {
        val items = parseComment(
            "a<br><a class=\"b-image\" href=\"/full.jpg\"><img src=\"/p.jpg\" width=\"10\" height=\"20\"></a>" +
                "<div class=\"b-video\" data-hosting=\"youtube\"><a href=\"https://v.io/1\"><img src=\"https://i.io/1.jpg\"></a></div>"
        )
        assertEquals("a", (items[0] as TextContent).text.text)
        // The img width and height become floats, the wrapping anchor's href becomes the full-size
        // URL, and the video keeps its absolute URLs and hosting value unchanged.
        assertEquals(
            listOf(LineBreakContent, ImageContent("$base/p.jpg", "$base/full.jpg", 10f, 20f),
                VideoContent("https://i.io/1.jpg", "https://v.io/1", "youtube")),
            items.drop(1)
        )
    }

    @Test
    fun spoilerQuoteBanAndFlattenImages() {
        val image = "<a class=\"b-image\"><img src=\"/i.png\"></a>"
        val items = parseComment(
            "<div class=\"b-spoiler_block\"><span>Sp</span><div>x$image</div></div>" +
                "<div class=\"b-quote\" data-author=\"Bob\"><p>$image</p></div>" +
                "<div class=\"b-ban\"><a class=\"b-user16\" href=\"/m\"><img src=\"/a.png\"><span>Mod</span></a>" +
                "<div class=\"resolution\">spam <a href=\"/rules\">rules</a></div></div>"
        )
        val spoiler = items[0] as SpoilerContent
        val quote = items[1] as QuoteContent
        val ban = items[2] as BanContent
        assertEquals("Sp", spoiler.title)
        // Index 1 because the text "x" comes first; an image with no size gives 0f and 0f, and one
        // with no href gives a null full URL.
        assertEquals(ImageContent("$base/i.png", null, 0f, 0f), spoiler.items[1])
        assertEquals("Bob", quote.author)
        assertEquals("$base/a.png" to "Mod", ban.moderatorAvatar to ban.moderatorName)
        assertEquals("spam rules", ban.reason.text)
        // Offset 6 is the first letter of "rules", which carries the resolved link.
        assertEquals("$base/rules", ban.reason.getStringAnnotations("URL", 6, 6).single().item)
        val images = items.flattenImages()
        assertEquals(2, images.size)
        // assertSame shows flattenImages returns the very items inside the blocks, in document
        // order, spoiler before quote.
        assertSame(spoiler.items[1], images[0])
        assertSame(quote.items[0], images[1])
    }
}
