package com.garvefen.vikatan.ui.main.activities.audio

import io.reactivex.disposables.Disposable

/**
 * A shared no-op (Disposable) -> Unit that holds no state.
 */
object AudioPlayerEventIgnorer : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) {
    }
}
