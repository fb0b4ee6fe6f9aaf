package analytics

/**
 * Receives the position the user picked, e.g. an episode index.
 */
interface OnPositionListener {
    fun onPosition(position: Int)
}
