/*
 * Clears the shared payment back-press flag one second after start; ticks do nothing.
 */
package com.garvefen.vikatan.ui.main.activities

import android.os.CountDownTimer

class BackPressTimer : CountDownTimer(1000, 100) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        PaymentWebviewScreen.setTransactionInProgress(false)
    }

}
