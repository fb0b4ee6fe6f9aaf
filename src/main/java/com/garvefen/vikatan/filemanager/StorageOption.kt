/*
 * Path segments here are joined onto a storage volume root to build the app's folders. Each enum
 * constant is a process-wide singleton with its own mutable mRootPath. The derived paths are
 * rebuilt on every read, so they follow the root once it is set. While the root is empty, they
 * begin at "/Android/data/...".
 */
package com.garvefen.vikatan.filemanager

const val MAGAZINE_PARENT_DIRECTORY = "/magazines/"
const val EBOOK_PARENT_DIRECTORY = "/ebooks/"
const val AUDIOBOOKS_ENC_DIRECTORY = "/audiobooks_enc/"
const val AUDIOBOOKS_PARENT_DIRECTORY = "/audiobooks/"
const val EBOOK_UNZIP_DIRECTORY = "/tmp/"
const val EBOOK_COVER_IMAGE_DIRECTORY = "/ebook_cover/"
const val EBOOK_PREVIEW_DIRECTORY = "/ebook_preview/"
const val EBOOK_EPUB_DIRECTORY = "/ebook_epub/"
const val FILES_PARENT_DIRECTORY = "/Android/data/com.garvefen/files/"

enum class StorageOption(val mStorageOption: String) {
    INTERNAL("internal"), EXTERNAL("external");

    /** Storage volume root, e.g. "/storage/emulated/0"; set when the storage roots are resolved. */
    var mRootPath: String = ""

    /**
     * No separator is added here, so a root that ends in "/" would give a doubled slash.
     */
    val appFilesPath: String
        get() = mRootPath + FILES_PARENT_DIRECTORY

    val magazinesRoot: String
        get() = subPath(MAGAZINE_PARENT_DIRECTORY)

    val ebookPath: String
        get() = subPath(EBOOK_EPUB_DIRECTORY)

    val ebookUnzipDirectory: String
        get() = subPath(EBOOK_UNZIP_DIRECTORY)

    val ebookCoverImagePath: String
        get() = subPath(EBOOK_COVER_IMAGE_DIRECTORY)

    val ebookPreviewPath: String
        get() = subPath(EBOOK_PREVIEW_DIRECTORY)

    fun getaudiobookPath(): String = subPath(AUDIOBOOKS_ENC_DIRECTORY)

    /**
     * The trailing "/" is removed because each segment starts with one. For example, root
     * "/storage/emulated/0" gives ".../files/magazines/".
     */
    private fun subPath(directory: String): String = appFilesPath.removeSuffix("/") + directory
}

const val TTS_ARTICLE_DIRECTORY = "/Articles/"
