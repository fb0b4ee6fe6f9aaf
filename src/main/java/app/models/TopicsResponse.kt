package app.models

import com.garvefen.oxygen.models.MenuItemModel
import rf.a_2
import rf.c_2

class TopicsResponse {
    @c_2("topics")
    @a_2
    var topics: List<MenuItemModel>? = null
}
