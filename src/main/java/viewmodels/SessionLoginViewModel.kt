package viewmodels

import androidx.lifecycle.ViewModel

/**
 * State of the main screen's sign-in session. It holds nothing yet.
 */
class SessionLoginViewModel : ViewModel()
