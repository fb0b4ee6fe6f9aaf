/*
 * Static file helpers for copying, deleting, measuring storage and formatting byte counts. Every
 * function except rxRemoveAllDirectories is @Synchronized on the companion object, so these calls
 * share one lock and run one at a time across threads. rxRemoveAllDirectories returns at once and
 * runs removeDirectory on a background thread, where it also waits for that lock. Storage queries
 * log their failures and return 0, while copy errors propagate to the caller.
 */
package com.garvefen.vikatan.filemanager

import android.os.AsyncTask
import android.os.StatFs
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AppFileUtils {

    companion object {

        @Synchronized
        fun copyFile(sourceFile: File, destinationFile: File) {
            // A missing source is ignored without error, so nothing is created at the destination.
            if (sourceFile.exists()) {
                if (sourceFile.isDirectory()) {
                    if (!destinationFile.exists()) {
                        // mkdir creates only the last level, so the destination's parent must
                        // already exist for the top-level call; recursion then builds each child
                        // directory after its parent.
                        destinationFile.mkdir()
                    }

                    val fileNames = sourceFile.list()
                    val fileNamesCount = sourceFile.listFiles().size
                    for (i in 0 until fileNamesCount) {
                        copyFile(File(sourceFile, fileNames[i]), File(destinationFile, fileNames[i]))
                    }
                } else {
                    // use closes both streams even when a read or write throws, and the exception
                    // still reaches the caller.
                    FileInputStream(sourceFile).use { `in` ->
                        FileOutputStream(destinationFile).use { out ->
                            val buf = ByteArray(1024)
                            var length : Int = `in`.read(buf)
                            // read returns -1 at end of stream, so the loop copies 1024-byte
                            // chunks until nothing is left.
                            while (length > 0) {
                                out.write(buf, 0, length)
                                length  = `in`.read(buf)
                            }
                        }
                    }
                }
            }
        }

        @Synchronized
        fun deleteFile(filePath: String) {
            val logFile = File(filePath)
            if (logFile.exists()) {
                // The delete result is ignored, so the caller cannot tell if the file is still
                // there.
                logFile.delete()
            }
        }


        @Synchronized
        fun removeDirectory(fileOrDirectory: File) {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory.
                    for (child in fileOrDirectory.listFiles()) {
                        removeDirectory(child)
                    }
                }
                fileOrDirectory.delete()
            }
        }

        @Synchronized
        fun formatSize(bytes: Long): String {
            var size = bytes
            var suffix: String? = null
            if (size >= 1024) {
                suffix = "KB"
                size /= 1024
                if (size >= 1024) {
                    suffix = "MB"
                    size /= 1024
                }
            }

            val resultBuffer = StringBuilder(size.toString())
            // Offsets count back from the right end, so a comma lands before each group of three
            // digits.
            var commaOffset = resultBuffer.length - 3

            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',')
                commaOffset -= 3
            }

            if (suffix != null) resultBuffer.append(suffix)

            return resultBuffer.toString()
        }

        @Synchronized
        fun getAvailableSpace(path: String): Long {
            var size: Long = 0
            var count: Long = 0
            try {
                val file = File(path)
                val stat = StatFs(file.absolutePath)
                size = stat.blockSize.toLong()
                count = stat.availableBlocks.toLong()
            } catch (ex: Exception) {
                ex.localizedMessage.logeExt()
            }

            // If StatFs throws, both factors stay 0, so the caller gets 0 rather than an error.
            return size * count

        }

        @Synchronized
        fun getTotalSpace(path: String): Long {
            var size: Long = 0
            var count: Long = 0
            try {
                val stat = StatFs(path)
                size = stat.blockSize.toLong()
                count = stat.blockCount.toLong()
            } catch (ex: Exception) {
                ex.localizedMessage.logeExt()
            }

            return size * count
        }

        fun rxRemoveAllDirectories(path: String) {
            // The call returns before deletion finishes, and the caller gets no completion signal.
            AsyncTask.execute {
                val tmpDir = File(path)
                removeDirectory(tmpDir)
                "deleted the tmp files".logdExt()
            }
        }
    }
}
