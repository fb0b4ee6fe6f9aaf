package app.models

import qf.n_2
import rf.a_2
import rf.c_2

class DataResponse {
    @c_2("data")
    @a_2
    private var data: n_2? = null
}
