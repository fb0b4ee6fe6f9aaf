/*
 * Reads advertising ID info off the main thread with AsyncTask and delivers it to an AdIdCallback
 * on the main thread.
 */
package device

import advertising.AdvertisingIdHelper
import android.content.Context
import android.os.AsyncTask
import logging.Logger

class AdIdTask(
    private val mContext: Context,
    private val mAdIdTaskListener: AdIdCallback
) : AsyncTask<Void, Void, AdvertisingIdHelper.AdvertisingIdInfo?>() {

    override fun doInBackground(vararg voids: Void?): AdvertisingIdHelper.AdvertisingIdInfo? = try {
        AdvertisingIdHelper.getAdvertisingIdInfo(mContext)
    } catch (e: Exception) {
        Logger.d(e)
        // Any exception is logged and turned into null, so onAdIdReceived must handle a null info.
        null
    }

    override fun onPostExecute(result: AdvertisingIdHelper.AdvertisingIdInfo?) {
        super.onPostExecute(result)
        mAdIdTaskListener.onAdIdReceived(result)
    }

    interface AdIdCallback {
        fun onAdIdReceived(info: AdvertisingIdHelper.AdvertisingIdInfo?)
    }
}
