package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Requests runtime permissions from [activity] and reports the outcome as a [Result]. The host
 * activity forwards its onRequestPermissionsResult to [onRequestPermissionsResult].
 */
class Permissions(private val activity: Activity) {

    enum class Result {
        GRANTED,
        // Denied, but the system prompt can still be shown again.
        DENIED_ASK_AGAIN,
        // Denied with "don't ask again"; only the app's settings page can grant it now.
        DENIED_FOREVER
    }

    private val pending = HashMap<String, SingleEmitter<Result>>()

    /**
     * Emits GRANTED at once when [permission] is already held; otherwise shows the system prompt
     * and emits once the result is forwarded.
     */
    fun request(permission: String): Single<Result> = Single.create { emitter ->
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            emitter.onSuccess(Result.GRANTED)
        } else {
            pending[permission] = emitter
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        for (i in permissions.indices) {
            val emitter = pending.remove(permissions[i]) ?: continue
            val result = when {
                i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED -> Result.GRANTED
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]) -> Result.DENIED_ASK_AGAIN
                else -> Result.DENIED_FOREVER
            }
            emitter.onSuccess(result)
        }
    }

    companion object {
        const val REQUEST_CODE = 4201
    }
}
