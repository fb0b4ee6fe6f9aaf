package app.pages

import org.json.JSONObject
import app.json.JsonSerializable

/**
 * An entry of a page list.
 *
 * @property pageNumber Pagination index
 * @property href Reference to the page for this pagination point
 * @property type Type of the resource at this pagination point
 * @property progression Progression at this pagination point
 */
class PageListItem(var pageNumber: Long? = null, var href: String? = null, var type: String? = null, var progression: Double? = null, ) : JsonSerializable  {

    companion object  {

        fun parsePageList(jsonObject: JSONObject): List<PageListItem> {

            var pageList: MutableList<PageListItem> = mutableListOf<PageListItem>()

            // getJSONArray throws JSONException when "pageList" is missing or not an array, so
            // such input never yields an empty list.
            val jsonArr = jsonObject.getJSONArray("pageList")

            // Items keep the array order, and absent keys leave the matching property null.
            for (j in 0 until jsonArr.length()) {

                val pageJson = jsonArr.getJSONObject(j)

                // Create item
                val item =  PageListItem()

                // Copy the fields that are present
                if (pageJson.has("pageNumber"))
                    // A key that is present but not numeric, including JSON null, makes getLong
                    // throw, which aborts the whole list instead of skipping this entry.
                    item.pageNumber =  pageJson.getLong("pageNumber") as Long?
                if (pageJson.has("href"))
                    item.href =  pageJson.getString("href")
                if (pageJson.has("type"))
                    item.type =  pageJson.getString("type")
                if (pageJson.has("progression"))
                    item.progression =  pageJson.getDouble("progression") as Double?

                pageList?.add(item)
            }

            return pageList
        }

    }


    /**
     * Serialize the PageListItem object as a JSON object, leaving out null fields.
     *
     * @return the JSON serialization of the PageListItem
     */
    override fun toJson(): JSONObject? {

        val jo = JSONObject()

        // putOpt skips null values, so properties left unset by parsePageList stay absent here
        // too.
        jo.putOpt("pageNumber", pageNumber)
        jo.putOpt("href", href)
        jo.putOpt("type", type)
        jo.putOpt("progression", progression)

        return jo
    }



    override fun toString(): String {
        var json = "{"

        if (pageNumber != null)
            json+= " \"pageNumber\": \"$pageNumber\" ,"
        if (href != null)
            json+= " \"href\": \"$href\" ,"
        if (type != null)
            json+= " \"type\": \"$type\" ,"
        if (progression != null)
            json+= " \"progression\": \"$progression\" ,"

        json+= "}"

        return json
    }
}
