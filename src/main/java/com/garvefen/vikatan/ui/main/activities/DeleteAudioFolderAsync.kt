package com.garvefen.vikatan.ui.main.activities

import android.content.Context
import java.io.File

/**
 * Recursively deletes the "EncAudio" folder and its contents.
 */
suspend fun deleteAudioFolderAsync(context: Context,activity: MainActivity) {
    val folderPath = File(context.filesDir, "EncAudio")
    if (folderPath.exists()) {
        deleteRecursive(folderPath, activity)
    }
}
