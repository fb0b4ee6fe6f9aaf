package com.garvefen.vikatan.filemanager

/**
 * These paths start and end with "/" so they can be joined between a root path and a file name.
 */
const val MAGAZINE_PARENT_DIRECTORY = "/magazines/"
const val EBOOK_PARENT_DIRECTORY = "/ebooks/"
const val AUDIOBOOKS_ENC_DIRECTORY = "/audiobooks_enc/"
const val AUDIOBOOKS_PARENT_DIRECTORY = "/audiobooks/"
const val EBOOK_UNZIP_DIRECTORY = "/tmp/"
const val EBOOK_COVER_IMAGE_DIRECTORY = "/ebook_cover/"
const val EBOOK_PREVIEW_DIRECTORY = "/ebook_preview/"
const val EBOOK_EPUB_DIRECTORY = "/ebook_epub/"
const val FILES_PARENT_DIRECTORY = "/Android/data/com.garvefen/files/"

enum class StorageOption {
    INTERNAL, EXTERNAL
}

const val TTS_ARTICLE_DIRECTORY = "/Articles/"
