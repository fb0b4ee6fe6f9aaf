package app.viewmodels

import androidx.lifecycle.ViewModel

/**
 * State of the onboarding screen. It holds nothing yet.
 */
class StateViewModel : ViewModel()
