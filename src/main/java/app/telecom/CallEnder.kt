package app.telecom

/**
 * Ends the ongoing phone call.
 */
interface CallEnder {

  /**
   * @return true when the call was ended
   */
  fun endCall(): Boolean
}
