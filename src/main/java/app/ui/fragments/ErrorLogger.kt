package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Only the localized message is logged; the stack trace is not kept.
 */
internal val ErrorLogger: (Throwable) -> Unit = { error -> logeExt(error.localizedMessage) }
