package app.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.garvefen.R
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * Convenience class to call methods of [Permissions] with snackbarHelper support.
 */
class StoragePermissionRequester(
        private val activity: Activity,
        private val permissions: Permissions
) {

    private val storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * Subject to trigger retry of the permission request
     */
    private val retrySubject = PublishSubject.create<Unit>()

    private var subscription: Disposable? = null

    /**
     * Shows snackbar to ask the user to go to settings to enable permissions.
     */
    private fun showSettingsDialog(view: View) {

        val context = view.context
        val resources = context.resources

        val explanation = resources.getString(R.string.permission_external_new_explanation)

        // The action builds a package URI from this app's package name, so Settings opens on this
        // app's details page.
        SnackbarHelper.showSnackbar(view, explanation,
                actionText = resources.getString(R.string.permission_goto_settings),
                action = {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", context.packageName, null)
                    intent.data = uri
                    context.startActivity(intent)
                })
    }

    /**
     * Show snackbar dialog to ask the user to allow asking for permissions again.
     */
    private fun showRetryDialog(view: View, action: () -> Unit) {
        val resources = view.context.resources
        SnackbarHelper.showSnackbar(view,
                text = resources.getString(R.string.permission_external_new_explanation),
                actionText = view.context.resources.getString(R.string.permission_retry),
                action = action
        )
    }

    /**
     * Asks for storage permission
     *
     * [gotPermission] is called when permission is granted.
     */
    fun requestPermission(gotPermission: () -> Unit) {
        // Snackbars need a view inside the window, so the activity's content root is used as their
        // parent for every result.
        val view = activity.findViewById<View>(android.R.id.content)

        // (re) Request permission
        subscription?.dispose()
        subscription = permissions
                .request(storagePermission)
                .toObservable()

                // Repeat the request each time a retry is triggered
                .repeatWhen { it.flatMap { retrySubject } }

                // Take results and show snackbar
                .subscribe { result ->
                    when (result) {
                        Permissions.Result.GRANTED -> gotPermission()
                        // The system will not show the prompt again, so the only way forward is
                        // this app's page in Settings, opened from the snackbar action.
                        Permissions.Result.DENIED_FOREVER -> showSettingsDialog(view)
                        // The prompt can still be shown here, so the retry action emits on
                        // retrySubject, the signal the chain above repeats on. The new result
                        // comes back through this same handler.
                        Permissions.Result.DENIED_ASK_AGAIN -> showRetryDialog(view, {
                            // Next time show Permissions
                            retrySubject.onNext(Unit)
                        })
                    }
                }

    }
}
