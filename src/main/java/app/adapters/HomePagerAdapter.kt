/*
 * Supplies the pages of a tabbed home or section pager by choosing a fragment type for each tab
 * position. Positions index menuItemModelList, which sets the count and titles, and outside the
 * home page they also index the parallel flatMenuItems and categoryItems lists, so all three must
 * stay aligned by position. getItem reads the flat item's slug: "section" entries pick a horoscope
 * table, rasipalan or section page by title and slug, while "link" entries treat the flat item's
 * title as a URL and route it to a rasipalan, video, collection or web page fragment. All other
 * cases fall back to createSectionFragment, which maps the slug to a section id.
 */
package app.adapters

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import analytics.AppConstants
import analytics.AppUtils
import fragments.HomeFragment
import app.state.RequestParams
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.RasipalanFragment
import app.ui.fragments.SpecialPageFragment
import app.ui.fragments.VideosFragment
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen

/**
 * fragmentManager is nullable in the signature but is force-unwrapped for the superclass, so
 * passing null throws at construction.
 */
class HomePagerAdapter(
    fragmentManager: FragmentManager?,
    private var menuItemModelList: MutableList<MenuItemModel>,
    private val isHomePage: Boolean,
    private var categoryItems: ArrayList<ArrayList<MenuItemModel>>?,
    private val flatMenuItems: ArrayList<MenuItemModel>?,
    private val context: Context?
) :
    FragmentStatePagerAdapter(fragmentManager!!) {

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        // On the home page every position yields a HomeFragment with no arguments; the slug is
        // only logged, yet its !! still throws if that item's slug is null.
        if (isHomePage) {
            // ---------------- HOME FRAGMENT --------------------------
            val slug = menuItemModelList[position].slug!!
            logdExt("Home page Slug ==== $position ===== $slug")
            fragment =
                HomeFragment()
        } else {

            // The flat list decides the page kind for each position; when it is null or empty,
            // every position becomes a section page.
            if (flatMenuItems != null && flatMenuItems.size > 0) {

                val flatMenuSlug = flatMenuItems[position].slug!!

                // Kind slugs are matched ignoring case, so "Section" and "SECTION" both count as
                // sections.
                if (flatMenuSlug.equals("section", true)) {
                    // The menu title is compared case-insensitively with a string resource; with a
                    // null context the lookup yields null, the comparison is false and control
                    // moves on to the next branch.
                    if (context?.resources?.getString(R.string.gurupeyarchi_section_title_placeholder)
                            .equals(menuItemModelList[position].title!!, true)
                    ) {
                        val bulkTableFragment: BulkTableFragment = BulkTableFragment()
                        val bundle = Bundle()
                        // Both horoscope transit branches use BulkTableFragment and differ only in
                        // the slug passed under the ExtraSlug key.
                        bundle.putString("HomeFragment.ExtraSlug", "gurupeyarchi")
                        bulkTableFragment.arguments = bundle
                        return bulkTableFragment

                    }
                    else if (context?.resources?.getString(R.string.sanipeyarchi_section_title_placeholder)
                            .equals(menuItemModelList[position].title!!, true)
                    ) {
                        val bulkTableFragment: BulkTableFragment = BulkTableFragment()
                        val bundle = Bundle()
                        bundle.putString("HomeFragment.ExtraSlug", "sanipeyarchi")
                        bulkTableFragment.arguments = bundle
                        return bulkTableFragment
                    }
                    else if (menuItemModelList[position].slug!!.contains("horoscope/rasipalan") or menuItemModelList[position].title!!
                            .contains("ராசிபலன்")

                        or menuItemModelList[position].slug!!.contains("horoscope/weekly-rasipalan") or menuItemModelList[position].slug!!
                            .contains("horoscope/monthly-rasipalan")
                    ) {
                        val rasipalanFragment: RasipalanFragment = RasipalanFragment()
                        val bundle = Bundle()
                        // The argument key is read from the storySlugKey property of a separate
                        // new RasipalanFragment, not the one that receives the bundle.
                        bundle.putString(RasipalanFragment().storySlugKey, "horoscope/rasipalan")
                        rasipalanFragment.arguments = bundle
                        return rasipalanFragment
                    }
                    else{
                        return createSectionFragment(position)
                    }
                }
                else if (flatMenuSlug.equals("link", true)) {
                    // For link entries the flat item's title carries the target URL; the display
                    // title still comes from menuItemModelList at the same position.
                    var pageLink = flatMenuItems[position].title!!

                    //-------------- Special Page Rendering----------------------

                    if (pageLink.contains("http")) {

                        // Logged-in users get identity parameters appended: the user id as UTF-8
                        // bytes in Base64 without line breaks, the user type and the Android id. A
                        // link without '?' gains "?id=…", and one that already has a query gains
                        // "&id=…".
                        if (GarveFen.getInstance().isUserLoggedIn) {
                            val b64Id = Base64.encodeToString(
                                RequestParams.userDetail.userId?.toByteArray(Charsets.UTF_8),
                                Base64.NO_WRAP
                            )
                            val queryParam =
                                "id=$b64Id&utype=${RequestParams.userDetail.userType}&deviceid=${context?.let { AppConstants.getAndroidId(it) }}"
                            pageLink =
                                if (pageLink.contains("?")) "$pageLink&$queryParam" else "$pageLink?$queryParam"
                        }

                        val uri = Uri.parse(pageLink)

                        // The rasipalan test runs on the possibly augmented link; a match opens
                        // the native rasipalan page with the fixed slug, so the appended
                        // parameters are not passed on.
                        return if (pageLink.contains("horoscope/rasipalan")) {
                            val rasipalanFragment: RasipalanFragment = RasipalanFragment()
                            val bundle = Bundle()
                            bundle.putString(RasipalanFragment().storySlugKey, "horoscope/rasipalan")
                            rasipalanFragment.arguments = bundle
                            rasipalanFragment
                        } else {
                            // Only links whose type query parameter equals "collection-page" open
                            // native collection pages; their slug comes from the URL path via
                            // extractLastSegment.
                            if (uri.getQueryParameter("type") != null && uri.getQueryParameter("type") == "collection-page") {
                                val slugName =
                                    extractLastSegment(uri.path.toString())

                                if (slugName == "videos") {
                                    val videosFragment = VideosFragment()
                                    val bundle = Bundle()
                                    bundle.putString("HomeFragment.ExtraSlug", "videos")
                                    bundle.putString(
                                        "EXTRA_COLLECTION_NAME",
                                        "videos"
                                    )
                                    videosFragment.arguments = bundle
                                    return videosFragment
                                } else if (slugName=="vikatan-series-bundle-app"){
                                    return AppUtils()
                                        .createHomeFragment(slugName, "Vikatan Series", "", null)
                                }
                                else if (slugName=="webstories"){
                                    return AppUtils()
                                        .createHomeFragment(slugName, "webstories", "", null)
                                }

                                // This expression is the value of the outer `return if`, so it is
                                // returned for every remaining collection slug.
                                AppUtils()
                                    .createHomeFragment(slugName, slugName, "", null)
                            } else {
                                // Any other http link opens in SpecialPageFragment with the menu
                                // title and the possibly augmented URL.
                                val specialPageFragment = SpecialPageFragment()
                                val spBundle = Bundle()
                                spBundle.putString(SpecialPageFragment().pageTitleKey, menuItemModelList[position].title)
                                spBundle.putString(SpecialPageFragment().pageUrlKey, pageLink)
                                specialPageFragment.arguments = spBundle

                                return specialPageFragment
                            }
                        }


                    } else {
                        // A link entry whose title has no "http" gets a HomeFragment without
                        // arguments.
                        fragment = HomeFragment()
                    }
                    return fragment
                } else {
                    return createSectionFragment(position)
                }
            } else {
                return createSectionFragment(position)
            }

        }

        return fragment
    }

    /**
     * Builds a HomeFragment for a section tab: the slug becomes a section id via
     * mapSlugToSectionId, and the title and section color come from menuItemModelList. Category
     * models are passed only when categoryItems holds a non-empty list at this position, otherwise
     * null is passed. A null categoryItems is handled by the safe call, but a list shorter than
     * the position throws.
     */
    private fun createSectionFragment(position: Int): HomeFragment {
        val models = categoryItems?.get(position)
        if (models != null && models.isNotEmpty()) {
            return AppUtils().createHomeFragment(
                mapSlugToSectionId(
                    menuItemModelList[position].slug!!
                ), menuItemModelList[position].title!!, menuItemModelList[position].sectionColor, models
            )
        }

        return AppUtils().createHomeFragment(
            mapSlugToSectionId(
                menuItemModelList[position].slug!!
            ), menuItemModelList[position].title!!, menuItemModelList[position].sectionColor, null
        )
    }

    // Last path segment, or the one before it when the last one is numeric
    private fun extractLastSegment(path: String): String {
        var slugNameTemp = path

        // Example: "/a/b/123" splits into "", "a", "b", "123"; the last part is all digits, so "b"
        // is returned. With "/a/b/" the trailing empty part is dropped and "b" is returned. A path
        // with no '/' is returned unchanged.
        if (path.contains("/")) {
            // A path of only slashes leaves no parts after dropLastWhile, the index lookup throws
            // and the catch returns an empty slug.
            slugNameTemp = try {
                val urlParts = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val lastPart = urlParts[urlParts.size - 1]
                if (TextUtils.isDigitsOnly(lastPart)) {
                    urlParts[urlParts.size - 2]
                } else {
                    lastPart
                }

            } catch (e: Exception) {
                ""
            }
        }

        return slugNameTemp
    }

    /**
     * The count comes only from menuItemModelList, so flatMenuItems and categoryItems are indexed
     * by positions up to this size.
     */
    override fun getCount(): Int {
        return menuItemModelList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        var title = menuItemModelList[position].title
        // TextUtils.isEmpty covers both null and empty titles; these fall back to a resource
        // string, or to null when no context was given.
        if (TextUtils.isEmpty(title)) {
            title = if (context != null)
                context.getString(R.string.home_collection_slug)
            else
                null
        }
        return title
    }

    /**
     * Maps a menu slug to a section id for createSectionFragment; for example "health" gives
     * "app-discover-health-section". Matching is exact and case-sensitive, and any slug not listed
     * maps to the empty string.
     */
    fun mapSlugToSectionId(slug: String): String {
        return when (slug) {
            "spiritual" -> {
                "app-discover-spiritual-home"
            }

            "agriculture" -> {
                "app-discover-agriculture-section"
            }

            "health" -> {
                "app-discover-health-section"
            }

            "vikatan-premium-series" -> {
                "discover-series-section"
            }

            "sports-home" -> {
                "app-discover-agriculture-section"
            }

            "automobile" -> {
                "app-discover-automobile-section"
            }

            "entertainment" -> {
                "app-discover-cinema-section"
            }

            "government-and-politics" -> {
                "politics-main-section-app"
            }

            "personal-finance" -> {
                "app-discover-business-section"
            }

            else -> ""
        }
    }
}
