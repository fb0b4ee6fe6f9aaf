/*
 * Captures the generic list-of-menu-items type so Gson can deserialize it.
 */
package app.home

import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.models.MenuItemModel

class MenuItemListTypeToken : TypeToken<ArrayList<MenuItemModel>>(){
}
