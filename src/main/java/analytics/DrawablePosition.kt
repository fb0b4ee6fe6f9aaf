package analytics

/**
 * Where [setDrawableAt] places a drawable beside the text.
 */
enum class DrawablePosition {
    START
}
