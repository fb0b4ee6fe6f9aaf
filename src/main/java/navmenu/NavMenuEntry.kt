package navmenu

/**
 * A row of the navigation drawer list.
 */
typealias NavMenuEntry = expandablemodel.ListItem
