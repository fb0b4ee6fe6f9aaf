package app.viewmodels

import androidx.lifecycle.ViewModel

/**
 * State of the social sign-in screen. It holds nothing yet.
 */
class SocialViewModel : ViewModel()
