package base

import android.app.PictureInPictureParams
import android.os.Build
import androidx.annotation.RequiresApi

object PipParamsFactory {

    /**
     * A new, empty builder for the parameters of picture-in-picture mode.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()
}
