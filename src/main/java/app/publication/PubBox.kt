package app.publication

import qi.z_2
import app.content.b_2

data class PubBox(
    val publication: z_2,
    val container: b_2
)
