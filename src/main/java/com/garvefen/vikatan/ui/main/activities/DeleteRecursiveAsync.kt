package com.garvefen.vikatan.ui.main.activities

import java.io.File

/**
 * Recursively deletes a file or folder.
 * Returns true if deletion was successful, false otherwise.
 */
suspend fun deleteRecursive(file: File,activity: MainActivity): Boolean {
    if (!file.isDirectory) return file.delete()

    file.listFiles()?.forEach { child ->
        deleteRecursive(child, activity)
    } ?: return file.delete()

    return file.delete()
}
