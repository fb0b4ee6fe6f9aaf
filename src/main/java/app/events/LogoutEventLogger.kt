/*
 * Logs a fixed logout message each time an instance is created.
 */
package app.events

import com.garvefen.oxygen.utils.widgets.logdExt

class LogoutEventLogger : Any() {

    init {
        logdExt("Send/Receive Event for logout.")
    }
}
