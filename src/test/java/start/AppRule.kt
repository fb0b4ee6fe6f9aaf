package start

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import apistandin.ApiStandIn
import app.premium.PremiumFragment
import app.state.RequestParams
import app.ui.fragments.CollectionFragment
import app.ui.fragments.EbookCategoryFragment
import app.ui.fragments.MyLibraryFragment2
import app.vip.series.VipSeriesFragment
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.UserDetail
import java.nio.file.Paths
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** A test's phone and server: the host's boot and the API stand-in on its port, stopped after. */
class AppRule : ExternalResource() {
    lateinit var api: ApiStandIn

    override fun before() {
        // Each test is a new process: the reader a sign-in kept in memory in an earlier test is gone.
        RequestParams.userDetail = UserDetail()
        Host.boot()
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
    }

    override fun after() {
        api.stop()
        Host.end()
    }

    /** The login screen, opened from [main]'s drawer once the feed shows. */
    fun openLogin(main: MainActivity): Activity {
        Host.awaitText(main, "Rain floods the coastal towns")
        fromDrawer(main, R.string.login)
        return Host.follow(main)
    }

    /** Opens [main]'s drawer and taps the entry that the string [entry] names. */
    fun fromDrawer(main: MainActivity, entry: Int) {
        main.setupDrawer()
        Host.tapInList(main, main.findViewById(R.id.nav_menu_recyclerview), main.getString(entry))
    }

    /** Hands [login]'s result back to [main], which started it. */
    fun handBack(main: MainActivity, login: Activity) {
        shadowOf(main).receiveResult(Intent(main, LoginActivity::class.java), shadowOf(login).resultCode, shadowOf(login).resultIntent)
        Host.settle(4, main)
    }

    /** Signs the stand-in's reader in by password from [main]'s drawer, and hands the result back to [main]. */
    fun signIn(main: MainActivity) {
        val login = openLogin(main)
        Host.tap(login, "login_new_fragment_type")
        for ((field, text) in listOf(R.id.login_new_fragment_tet_phone_number to "reader@example.com", R.id.new_fragment_tet_password to "river-reads-42")) {
            login.findViewById<EditText>(field).setText(text)
            Host.tap(login, "login_new_fragment_continue")
        }
        handBack(main, login)
    }

    /** The VIP page's audio series row opens the series; the series opens with its episodes. */
    fun openAudioSeries(main: MainActivity) {
        main.findViewById<android.view.View>(R.id.custom_fab).performClick()
        Host.settle(4, main)
        Host.tapInList(main, topList(main, R.id.collection_fragment_recycler_view), "Audio Series")
        Host.tapInList(main, topList(main, R.id.vip_series_collection_recycler_view), "River Tales")
    }

    /** The e-books tab of [main], then its first category: the category's list of books. */
    fun openEbookCategory(main: MainActivity): RecyclerView {
        main.findViewById<android.view.View>(R.id.action_ebook).performClick()
        Host.awaitText(main, "The River Reads")
        (main.findViewById<android.view.View>(R.id.ebook_header_category_item_title).parent as android.view.View).performClick()
        Host.settle(4, main)
        val category = main.supportFragmentManager.fragments.filterIsInstance<EbookCategoryFragment>().single()
        return Host.find(category.requireView(), RecyclerView::class.java)!!
    }

    /** The shown page of type [T] of My library on [main]. */
    inline fun <reified T : androidx.fragment.app.Fragment> libraryPage(main: MainActivity): T =
        main.supportFragmentManager.fragments.filterIsInstance<MyLibraryFragment2>().single().childFragmentManager.fragments.filterIsInstance<T>().first()

    /** The list [id] of the top collection, VIP or series page on [main]. */
    fun topList(main: MainActivity, id: Int): RecyclerView {
        val top = main.supportFragmentManager.fragments.last { it is CollectionFragment || it is VipSeriesFragment || it is PremiumFragment }
        return top.requireView().findViewById(id)
    }

    /** The main screen, reached from the launcher past the first run's tutorial. */
    fun mainScreen(): Activity = Host.tap(Host.follow(Host.launch(Host.launcherIntent())), "tut_text_started")
}
