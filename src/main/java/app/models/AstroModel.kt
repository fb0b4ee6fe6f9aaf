package app.models

data class AstroModel(
    val mImageRes: Int,
    val mTitle: Int
)
