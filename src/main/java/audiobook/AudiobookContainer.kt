package audiobook

import com.garvefen.vikatan.r2redium.streamer.container.Container

/**
 * Passes the path through unchanged and fixes the media type to the audiobook zip type.
 */
class AudiobookContainer(path: String) : Container(path, "application/audiobook+zip")
