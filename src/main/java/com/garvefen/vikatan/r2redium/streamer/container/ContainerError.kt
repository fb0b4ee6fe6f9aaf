package com.garvefen.vikatan.r2redium.streamer.container

/**
 * Failures when opening a publication's container.
 */
sealed class ContainerError(message: String) : Exception(message) {

    class missingFile(val path: String) : ContainerError("No file at $path")
}
