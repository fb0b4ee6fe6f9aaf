package app.ui.fragments

import fragments.HomeFragment

/**
 * The home screen: the tabbed section pager. The activities add it as the first fragment and test
 * for it when handling back and the bottom bar; the other screens built on HomeFragment (the VIP
 * page, the collection screens) are not the home page.
 */
class HomePageFragment : HomeFragment()
