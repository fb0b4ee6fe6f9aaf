/*
 * A BaseViewModel built, by default, on the Application instance that getInstance returns.
 */
package app.models

import android.app.Application
import app.viewmodels.BaseViewModel
import com.garvefen.vikatan.GarveFen

class AppApplication(application: Application = GarveFen.getInstance()) : BaseViewModel(application)
