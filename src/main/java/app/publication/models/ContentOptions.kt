package app.publication.models

/**
 * The kinds of reader assets served next to a publication; [value] is the folder they are kept in.
 */
enum class ContentOptions(val value: String) {
    Script("scripts"),
    Style("styles");

    val folderName: String
        get() = value

    val folder: String
        get() = value
}
