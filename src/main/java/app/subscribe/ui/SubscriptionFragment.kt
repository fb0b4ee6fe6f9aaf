/*
 * Lists subscription schemes in a vertical RecyclerView and turns a long press on a scheme into
 * either a payment request or a login. A logged-in user gets a subscription URL built from the
 * scheme's id and the Base64 user id, which is passed to openPayment with the offer price;
 * otherwise LoginActivity is started for a result. A successful result with the subscribe request
 * code opens the magazine list through the fragment callback.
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
import analytics.createVerticalLayoutManager
import analytics.encodeBase64
import analytics.inflateView
import app.state.RequestParams
import app.state.UiDispatcher
import app.subscribe.ComboSchemesAdapter
import app.ui.fragments.BaseFragment
import app.ui.fragments.MagazineListFragment
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.subscribe.model.ComboSchemesItem
import com.garvefen.vikatan.ui.main.activities.LoginActivity

class SubscriptionFragment : BaseFragment(), OnItemLongClickListener<ComboSchemesItem> {

    private var recyclerView: RecyclerView? = null
    private var items: ArrayList<ComboSchemesItem>? = null
    private var adapter: ComboSchemesAdapter? = null
    private val LOGIN_REQUEST_CODE = 100
    private val SUBSCRIBE_REQUEST_CODE = 200
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the view exists so onActivityCreated can attach it to the list.
        adapter = ComboSchemesAdapter(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container the safe call yields no view, leaving recyclerView null and the
        // later setup calls skipped.
        val view = container?.inflateView(R.layout.fragment_all_magazine)
        recyclerView = view?.findViewById(R.id.fragment_all_magazine_subscription_listview)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView?.layoutManager = recyclerView?.createVerticalLayoutManager()
        recyclerView?.adapter = adapter
        // The adapter is filled only when items is non-null.
        items?.let { adapter?.setItems(it) }
    }


    companion object {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logdExt("Req code $requestCode, $resultCode ")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A successful login result leads to no further action here.
                LOGIN_REQUEST_CODE -> {

                }
                SUBSCRIBE_REQUEST_CODE -> {
                    val fragment: BaseFragment = MagazineListFragment()
                    callback?.openFragment(fragment, fragment.screenName, "slide_up")


                }
            }
        }
    }

    override fun onItemLongClick(position: Long, view: View, data: ComboSchemesItem) {
        UiDispatcher.schedule({
            logdExt("clicked at:$position, $view, $data")
            if (GarveFen.getInstance().isUserLoggedIn()) {

                // For subId 12 this gives subscriptionUrl followed by
                // tariff_id=12&utm_source=garvefen&type=tariff&user_id=, the encoded id and
                // &app_payment_from=subsinglesub; a null userId throws here.
                val url = AppConstants.subscriptionUrl + "tariff_id=${data.subId}" +
                        "&utm_source=garvefen&type=tariff&user_id=${RequestParams.instance.userDetail.userId!!.encodeBase64()}" +
                        "&app_payment_from=subsinglesub"


                openPayment(
                    url,
                    data.subId,
                    data.subOfferPriceINR,
                    "AllMagazine",
                )
            } else {
                val intent = Intent(context, LoginActivity::class.java)
                // Started from the host activity, so the activity receives the result with code
                // 100.
                requireActivity().startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        })
    }



    private fun openPayment(subUrl: String?, id: String, price: String, fragmentName: String) {
    }


    }
