/*
 * Callback contract a player uses to report readiness and chapter progress.
 */
package app.audiobook

interface PlaybackListener {

    fun onReady()
    fun onProgress(chapter: Int, progress: Int, duration: Int)

}
