package helpers

/**
 * Image request state of a story row. The row creates it but loads its images through
 * ImageUrlBuilder2, so it holds nothing yet.
 */
class ImageRequestHelper
