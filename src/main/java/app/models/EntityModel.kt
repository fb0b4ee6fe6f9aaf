package app.models

import rf.a_2
import rf.c_2

class EntityModel {
    @c_2("name")
    @a_2
    var name = ""
        private set

    @c_2("id")
    @a_2
    var id = ""
        private set

    @c_2("slug")
    @a_2
    private var slug = ""
}
