/*
 * Stream transformer that leaves every resource untouched by deferring to the interface default.
 */
package app.transform

import app.content.ContentStore
import app.publication.Publication
import java.io.InputStream

class PassThroughTransformer : StreamTransformer {
    override fun transform(input: InputStream, publication: Publication, container: ContentStore, path: String): InputStream {
        // The default returns the same input stream.
        return super.transform(input, publication, container, path)
    }
}
