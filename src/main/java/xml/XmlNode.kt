/*
 * Tree node built by XmlParser. It holds an element name, its attributes, its child nodes and its
 * combined text. Child lookups ignore letter case.
 */
package xml

class XmlNode(val name: String) {

    val children = mutableListOf<XmlNode>()

    val attributes = mutableMapOf<String, String>()

    var text: String = ""

    fun findChildren(name: String): List<XmlNode>? {
        return try {
            children.filter { it.name.equals(name, true) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * first throws when no child matches, and the catch turns that into null. When several
     * children match, the earliest in document order is returned.
     */
    fun findChild(name: String): XmlNode? {
        return try {
            children.first { it.name.equals(name, true) }
        } catch (e: Exception) {
            null
        }
    }
}
