package app.ui.fragments

import fragments.HomeFragment

/**
 * The home screen: the tabbed section pager. The activities add it as the first fragment and test
 * for it when handling back and the bottom bar; collection screens built on HomeFragment count as
 * home pages too.
 */
typealias HomePageFragment = HomeFragment
