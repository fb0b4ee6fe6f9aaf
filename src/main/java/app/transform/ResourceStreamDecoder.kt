/*
 * Unwraps a resource stream when its link's encryption scheme equals the DRM scheme: bytes come
 * from readEncryptedBytes, trailing padding is cut, deflate data is inflated, and the result is
 * served as a new stream.
 */
package app.transform

import app.drm.DrmInfo
import app.publication.Link
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.Inflater

class ResourceStreamDecoder {
	fun decode(input: InputStream, resourceLink: Link, drmInfo: DrmInfo?): InputStream {
		var input = input
		val scheme = resourceLink.properties.encryption?.scheme
		// A null scheme on either side, or a mismatch, returns the stream unchanged.
		if (scheme != null && drmInfo != null && scheme == drmInfo.scheme) {
			val bytes = readEncryptedBytes(input, drmInfo) ?: return input
			// The last byte holds the padding length
			val paddingSize = bytes[bytes.size - 1].toInt()
			// For example, 20 bytes ending in 4 keep the first 16.
			var data = bytes.copyOfRange(0, bytes.size - paddingSize)
			if (resourceLink.properties.encryption?.compression == "deflate") {
				// true selects raw deflate data with no zlib header.
				val decompresser = Inflater(true)
				decompresser.setInput(data)
				val output = ByteArrayOutputStream(data.size)
				val buffer = ByteArray(1024)
				while (!decompresser.finished()) {
					try {
						val bytesDecompressed = decompresser.inflate(buffer)
						output.write(buffer, 0, bytesDecompressed)
						// Stops on truncated input instead of looping forever; an exception also
						// ends the loop, keeping the partial output.
						if (bytesDecompressed == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) break
					} catch (e: Exception) {
						break
					}
				}
				// Frees the inflater's native memory.
				decompresser.end()
				try {
					output.close()
				} catch (e: Exception) {
				}
				data = output.toByteArray()
			}
			input = ByteArrayInputStream(data)
		}
		return input
	}
	private fun readEncryptedBytes(input: InputStream, drmInfo: DrmInfo): ByteArray? {
		drmInfo.licenseScheme
		return null
	}
}
