package app.publication

/**
 * A parsed publication together with the opened container it is read from. The same type as
 * [PubBox], so the parsers' results are what [PublicationParser.parse] returns.
 */
typealias PublicationBox = PubBox
