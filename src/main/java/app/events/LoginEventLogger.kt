/*
 * Logs a fixed login message each time an instance is created.
 */
package app.events

import com.garvefen.oxygen.utils.widgets.logdExt

class LoginEventLogger : Any() {

    init {
        logdExt("Send/Receive Event for login.")
    }

}
