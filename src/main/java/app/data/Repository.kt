package app.data

/**
 * Where a stored publication lives: [rootPath] is the container (a directory or an archive),
 * [rootFilePath] the package document inside it and [mimetype] the container's media type.
 */
data class Repository(
    val rootPath: String,
    val rootFilePath: String,
    val mimetype: String
)
