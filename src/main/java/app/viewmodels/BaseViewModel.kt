package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * A base ViewModel for internal use within this app.
 */
abstract class BaseViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
    /**
     * Lets subclasses pass the application to repositories.
     */
    val mApplication: Application = mApplication
    val disposables = CompositeDisposable()

    override fun onCleared() {
        // Clear our asynchronous operations so that we don't hold them up
        disposables.dispose()
        super.onCleared()
    }
}
