package expandablemodel

/**
 * A top-level row of a BaseSectionAdapter list. Its children, when it has any, are shown as rows
 * below it while it is expanded.
 */
interface ListItem {
    fun getChildItemList(): List<*>?
}
