package app.models

data class AstroModel(
    val mImageRes: Int,
    val mTitle: Int
) {
    /** The title as a string resource id. */
    val title: Int get() = mTitle

    val imageRes: Int get() = mImageRes
}
