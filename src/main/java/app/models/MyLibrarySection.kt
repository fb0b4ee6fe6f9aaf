/*
 * A group of MyLibraryItemModel entries with an optional title and subtitle.
 */
package app.models

import com.garvefen.vikatan.ui.main.models.MyLibraryItemModel

class MyLibrarySection {
  var title: String? = null
  var subtitle: String? = null
  val items: ArrayList<MyLibraryItemModel> = ArrayList()
}
