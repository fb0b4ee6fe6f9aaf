package app.publication

interface PublicationParser {
    
    fun parse(base: String, data: String = base): PubBox?
    
}
