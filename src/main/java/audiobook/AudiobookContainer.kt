/*
 * Opens the container at the given path with the "application/audiobook+zip" media type.
 */
package audiobook

import app.content.Container
class AudiobookContainer(path: String) : Container(path, "application/audiobook+zip")
