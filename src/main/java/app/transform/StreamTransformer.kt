package app.transform

import app.content.ContentStore
import app.publication.Publication
import java.io.IOException
import java.io.InputStream

/**
 * Interface for transforming a resource's stream before it's served to the webview.
 */
interface StreamTransformer {

	/**
	 * By default the input stream is returned unchanged.
	 *
	 * @param input The input stream
	 * @param publication The publication containing the resource
	 * @param container The resource container
	 * @param path The requested path of the resource
	 * @return An input stream for the transformed resource
	 */
	@Throws(IOException::class)
	fun transform(input: InputStream, publication: Publication, container: ContentStore, path: String): InputStream
		= input
}
