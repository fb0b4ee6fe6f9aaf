/*
 * Turns a file path into a PubBox, possibly null; the title defaults to the path.
 */
package app.publication

interface PublicationParser {
    
    fun parse(fileAtPath: String, title: String = fileAtPath): PubBox?
    
}
