/*
 * Ends the current call through TelecomManager and returns false when the call is not ended or
 * throws.
 */
package app.telecom

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

@TargetApi(Build.VERSION_CODES.P)
class EndCallHelper(context: Context) : CallEnder {

  /**
   * The service is looked up once, at construction, and reused for each endCall.
   */
  private val telecomManager: TelecomManager =
      context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

  override fun endCall(): Boolean {
    var result = false

    try {
      result = telecomManager.endCall()
    } catch (e: Exception) {
      // Any failure leaves the call reported as not ended
    }

    return result
  }
}
