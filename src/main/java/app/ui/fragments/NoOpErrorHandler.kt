package app.ui.fragments

/**
 * No-op error handler for lambda-based callbacks.
 */
internal val NoOpErrorHandler: (Throwable) -> Unit = { error -> Unit }
