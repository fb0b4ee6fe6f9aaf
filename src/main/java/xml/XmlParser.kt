/*
 * Reads an XML stream into a tree of XmlNode with a pull parser, using nodes as a stack of open
 * elements. Each start tag becomes a child of the element on top and is then pushed. Each end tag
 * pops the top, but never the root. Text, CDATA and entity text are added to the text of the top
 * element. When parse returns, only the root is left in nodes, so findNode and getRoot both look
 * at the root alone.
 */
package xml

import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class XmlParser {

    private var nodes = mutableListOf<XmlNode>()

    fun parse(stream: InputStream, nsAware: Boolean = false) {

        // Each call starts from an empty stack, so a second parse replaces the first result.
        nodes = mutableListOf()

        val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = nsAware
        val parser: XmlPullParser = factory.newPullParser()
        parser.setInput(stream, null)
        // Moves to the root start tag, skipping whitespace. It throws if anything else comes
        // first, so the loop begins on START_TAG.
        parser.nextTag()

        while (parser.eventType != XmlPullParser.END_DOCUMENT) {

            when (parser.eventType) {
                XmlPullParser.START_TAG -> {

                    val name = parser.name
                    val node = XmlNode(name)

                    for (i in 0..parser.attributeCount - 1) {

                        node.attributes[parser.getAttributeName(i)] =
                            parser.getAttributeValue(i)
                    }
                    if (nodes.isNotEmpty()) {
                        nodes.last().children.add(node)
                    }
                    nodes.add(node)
                }
                XmlPullParser.END_TAG -> {

                    // Keeping the root means it is the single node left when the loop reaches
                    // END_DOCUMENT.
                    if (nodes.size > 1) {
                        nodes.remove(nodes.last())
                    }
                }
                // Text split into pieces is joined. Whitespace between child tags is added to the
                // parent's text as well.
                XmlPullParser.TEXT, XmlPullParser.CDSECT, XmlPullParser.ENTITY_REF -> {

                    nodes.last().let {
                        it.text = it.text + (parser.text ?: "")
                    }
                }
            }
            // nextToken reports every token kind; those other than start, end, text, CDATA and
            // entity references are skipped.
            parser.nextToken()
        }
        stream.close()
    }

    fun findNode(name: String): XmlNode? {

        return try {
            // Compares names case-sensitively, unlike the XmlNode lookups. No match gives null.
            nodes.first { it.name.equals(name) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Throws when parse has not run yet or found no element.
     */
    fun getRoot(): XmlNode {

        return nodes.firstOrNull()?.let {
            it
        } ?: throw Exception("No root in xml document")
    }
}
