/*
 * Pulls a one-time code out of SMS Retriever broadcasts and passes it to whichever OtpListener was
 * last set. The listener lives in the companion object, so every receiver instance shares one
 * listener and setListener replaces any earlier one. A success status yields the first six-digit
 * run or null, and a timeout status calls onTimeout.
 */
package com.garvefen.vikatan.ui.main.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.garvefen.oxygen.utils.widgets.logdExt
import java.util.regex.Matcher
import java.util.regex.Pattern

class SMSBroadcastReceiver : BroadcastReceiver() {
    companion object {
        private var listener: OtpListener? = null
        fun setListener(newListener: OtpListener) {
            storeListener(newListener)
        }

        private fun storeListener(newListener: OtpListener?) {
            listener = newListener
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent!!.action) {
            val extras = intent.extras
            logdExt("Sms receiver is registered ==== ")
            if (extras != null) {
                // Other status codes match no branch and notify nothing.
                val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status
                when (status.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val smsMessage = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                        // A success without message text calls neither callback.
                        if (smsMessage != null) {
                            // Takes the first run of six digits, so "Code 482913 expires soon"
                            // yields 482913; a message with no such run reports null instead.
                            val pattern: Pattern = Pattern.compile("(\\d{6})")
                            val matcher: Matcher = pattern.matcher(smsMessage)
                            if (matcher.find()) {
                                val otp: String = matcher.group(0) // 6 digits
                                logdExt("Sms receiver is otp === $otp")

                                listener?.onOtpReceived(otp)
                            } else
                                listener?.onOtpReceived(null)
                        }
                    }
                    CommonStatusCodes.TIMEOUT -> {
                        listener?.onTimeout()
                    }
                }
            }
        }
    }

    interface OtpListener {
        fun onOtpReceived(otp: String?)
        fun onTimeout()
    }


}
