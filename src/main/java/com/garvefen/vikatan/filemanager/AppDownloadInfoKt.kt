/*
 * String constants naming downloadable file kinds: magazine zip, EPUB, PDF, image, audio.
 */
package com.garvefen.vikatan.filemanager

const val TYPE_MAG_ZIP = "mag_zip"
const val TYPE_EPUB = "epub"
const val TYPE_PDF = "pdf"
const val TYPE_IMAGE = "image"
const val TYPE_AUDIO = "audio"
