package cz.jalmevel.et_kutils.html.parser

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HTMLParserTest {

    @Test
    fun bodyBecomesTheBlocksTheRendererReads() {
        val html = """
            <h2>Radnice</h2>
            <p>Otevřeno denně, více na <a href="https://mesto.example/radnice">webu</a>.</p>
            <ul><li>Pondělí</li><li>Úterý</li></ul>
            <img src="images/radnice.jpg" width="640" height="480">
        """.trimIndent()

        // Read back the way BlockRenderer.getWidgetsFromJson reads it.
        val adapter: JsonAdapter<List<Block>> = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            .adapter(Types.newParameterizedType(List::class.java, Block::class.java))
        val blocks = adapter.fromJson(HTMLParser().parseToString(html))!!

        assertEquals(
            listOf(
                BlockType.headers, BlockType.paragraph,
                BlockType.unorderedListStart, BlockType.listItem, BlockType.listItem, BlockType.unorderedListEnd,
                BlockType.image
            ),
            blocks.map { it.type }
        )
        assertEquals("Radnice", blocks[0].text)
        assertEquals(2, blocks[0].size)
        assertTrue(blocks[1].text!!.contains("<a href=\"https://mesto.example/radnice\">webu</a>"))
        assertEquals(listOf("Pondělí", "Úterý"), blocks.subList(3, 5).map { it.text })
        val image = blocks[6]
        assertEquals("images/radnice.jpg", image.src)
        assertEquals(640, image.width)
        assertEquals(480, image.height)
    }
}
