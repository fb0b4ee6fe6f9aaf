/*
 * Lists one magazine's subscription schemes and reacts to long-presses on their rows. The adapter
 * is created in onCreate and bound to the RecyclerView in onActivityCreated, then filled from
 * items when that list is set. A long-press is reposted through UiDispatcher. A logged-in user
 * gets a payment URL, built for a single issue or a tariff depending on the pressed view, which is
 * passed to launchPurchase; other users are sent to the login activity. An OK payment result opens
 * the magazine list through the navigator callback.
 */
package app.subscribe.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.AppConstants
import analytics.OnItemLongClickListener
import analytics.encodeBase64
import analytics.inflateView
import app.state.RequestParams
import app.state.UiDispatcher
import app.subscribe.SubscriptionSchemesAdapter
import app.ui.fragments.BaseFragment
import app.ui.fragments.MagazineListFragment
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.model.SubscriptionSchemesItem
import com.garvefen.vikatan.ui.main.activities.LoginActivity

class SingleMagazineFragment : BaseFragment(), OnItemLongClickListener<SubscriptionSchemesItem> {

    /**
     * The adapter is filled from this list in onActivityCreated only when it is non-null.
     */
    private var items: ArrayList<SubscriptionSchemesItem>? = null
    private var listView: RecyclerView? = null

    private var adapter: SubscriptionSchemesAdapter? = null

    /**
     * These are the request codes: OPEN_LOGIN results are ignored here, and only an OK result for
     * OPEN_PAYMENT navigates.
     */
    private val OPEN_LOGIN = 100
    private val OPEN_PAYMENT = 200

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created once per fragment instance, before any view exists, with this fragment as its
        // long-click listener.
        adapter = SubscriptionSchemesAdapter(this)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = container?.inflateView(R.layout.fragment_single_magazine)

        listView = rootView?.findViewById(R.id.fragment_single_magazine_subscription_listview)

        return rootView
    }

    /**
     * Binding waits until onCreateView has found listView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listView?.adapter = adapter
        if (items != null) {
            adapter?.setItems(items!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        logdExt("Req code ${requestCode}, ${resultCode} ")
        // An OK result for OPEN_LOGIN is excluded here. When there is no navigator callback, the
        // result is dropped.
        if (resultCode == Activity.RESULT_OK && requestCode != OPEN_LOGIN) {
            if (requestCode == OPEN_PAYMENT) {
                val f = MagazineListFragment()
                val navigator = callback ?: return
                navigator.openFragment(f, f.screenName, "slide_up")
            }
        }
    }

    override fun onItemLongClick(itemId: Long, view: View, data: SubscriptionSchemesItem) {
        // The handling is posted through UiDispatcher instead of running directly inside the
        // adapter's callback.
        UiDispatcher.postTask(Runnable {
            handleItemClick(itemId, view, data)
        })
    }

    private fun handleItemClick(itemId: Long, view: View, data: SubscriptionSchemesItem) {
        logdExt("clicked at:$itemId, $view, $data")
        if (GarveFen.getInstance().isUserLoggedIn()) {
            // view.id picks the product: the single-subscription view buys one issue and the year
            // view buys a tariff. Any other id does nothing.
            when (view.id) {
                R.id.item_single_single_subscription -> {
                    // single issue
                    val url = buildSingleIssueUrl(data);
                    launchPurchase(url, data.subId, data.subOfferPriceINR, "SingleMagazine",)
                    return
                }

                R.id.item_single_year_subscription -> {
                    val url = buildTariffUrl(data);
                    launchPurchase(url, data.subId, data.subOfferPriceINR, "SingleMagazine",)
                    return
                }

            }
        } else {
            // open login
            var intent = Intent(activity, LoginActivity::class.java)
            // Started through the activity, so the result arrives at the activity's
            // onActivityResult. activity!! throws if the fragment is detached.
            activity!!.startActivityForResult(intent, OPEN_LOGIN);

        }

    }

    private fun launchPurchase(url: String, subId: String, amount: String, from: String) {
    }

    /**
     * Requires a user id: the !! throws if userId is null. The id is Base64-encoded before being
     * appended.
     */
    private fun buildSingleIssueUrl(data: SubscriptionSchemesItem): String {
        val userId = RequestParams.getInstance().userDetail.userId
        val uId = encodeBase64(userId!!)
        // subscriptionUrl must already end in '?' or '&', since parameters are appended directly,
        // e.g. "issue_id=12&mid=3&utm_source=garvefen&type=issue&user_id=<base64
        // id>&app_payment_from=subsingleissue".
        return (AppConstants.subscriptionUrl +
                "issue_id=" + data.issueId + "&mid=" + (data.mid)
                + "&utm_source=garvefen" + "&type=issue" + "&user_id=" +
                uId + "&app_payment_from=subsingleissue")
    }

    /**
     * Same shape as buildSingleIssueUrl but keyed by the scheme's subId. For example, subId 7
     * gives "tariff_id=7&utm_source=...&type=tariff&user_id=...&app_payment_from=subsinglesub".
     */
    private fun buildTariffUrl(data: SubscriptionSchemesItem): String {
        val userId = RequestParams.getInstance().userDetail.userId
        val uId = encodeBase64(userId!!)
        return (AppConstants.subscriptionUrl +
                "tariff_id=" + data.subId
                + "&utm_source=garvefen" + "&type=tariff" + "&user_id=" +
                uId + "&app_payment_from=subsinglesub")
    }

}
