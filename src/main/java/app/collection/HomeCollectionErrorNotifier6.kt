/*
 * Reports a home collection error by logging it and then signalling the optional listener that
 * loading has finished.
 */
package app.collection

import android.os.Handler
import android.os.Looper
import com.garvefen.oxygen.utils.widgets.logdExt

internal class HomeCollectionErrorNotifier6(
    private val listener: CollectionListener?
) : (Throwable) -> Unit {

    private fun notifyCompleteOnMain(listener: CollectionListener?) {
        listener?.notifyComplete()
    }

    override fun invoke(e: Throwable) {
        "error from new Home collection is $e".logdExt()
        // The handler moves notifyComplete onto the main thread regardless of where invoke runs.
        Handler(Looper.getMainLooper()).post { notifyCompleteOnMain(listener) }
    }
}
