package com.garvefen.vikatan.ui.main.activities

import android.os.CountDownTimer

/**
 * This class handles back press 2 seconds timer
 */
class BackPressTimer2000 :
    CountDownTimer(2000, 100) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        PaymentWebviewActivity.setBackPressInProgress(false)
    }
}
