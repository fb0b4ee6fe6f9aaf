package com.garvefen.vikatan.ui.main.activities

import android.os.CountDownTimer

/**
 * This class handles back press 1 second timer
 */
class BackPressTimer1000 :
    CountDownTimer(1000, 100) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        PaymentWebviewActivity.setBackPressInProgress(false)
    }
}
