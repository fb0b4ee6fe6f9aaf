package menu

/**
 * A row of the navigation drawer list.
 */
typealias NavMenuItem = expandablemodel.ListItem
