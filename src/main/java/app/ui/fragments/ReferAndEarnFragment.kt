/*
 * Builds the refer-and-earn screen: it inflates the layout and keeps references to its views, then
 * sets the referral wording from the logged-in user's type. It turns the user's referral code into
 * a Firebase Dynamic Link, shortens it asynchronously, and hands the resulting URL to a
 * ShareHelper. Every share button goes through the one shareHelper field, which stays null until
 * the short-link task succeeds, so taps before then only log an analytics event. onCreateView must
 * run before onActivityCreated, because the latter writes into the views the former looked up.
 */
package app.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import analytics.AnalyticsTracker
import analytics.ShareHelper
import androidx.constraintlayout.widget.ConstraintLayout
import app.state.RequestParams
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLink
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.wang.avi.AVLoadingIndicatorView

class ReferAndEarnFragment : BaseFragment() {

    /**
     * Shown while the link is being requested and hidden when the short-link request succeeds or
     * fails.
     */
    private var progressIndicator: AVLoadingIndicatorView? = null
    /**
     * Set only from the short-link success listener and null until then, so each share click uses
     * a safe call and skips sharing while it is unset.
     */
    private var shareHelper: ShareHelper? = null
    private var referTextView: TextView? = null
    private var coinsTextView:TextView?=null
    private var accessTextView:TextView?=null
    private var whatsappLayout: LinearLayout? = null
    private var facebookLayout: LinearLayout? = null
    private var twitterLayout: LinearLayout? = null
    private var emailLayout: LinearLayout? = null
    private var inviteMoreText: TextView? = null
    private var referLayout: ConstraintLayout? = null

    companion object {
        /**
         * Takes no arguments; the fragment reads what it needs from the RequestParams singleton
         * when its activity is created.
         */
        fun newInstance(): ReferAndEarnFragment {
            return ReferAndEarnFragment()
        }
    }

    override fun getTitle2(): String? {
        return getString(R.string.menu_refer_and_earn)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_refer_and_earn, container, false)
        // Views are kept in nullable fields because onActivityCreated and the click listeners
        // reach them later through safe calls.
        referTextView = view?.findViewById(R.id.refer_and_earn_tv_refer_your_friend)
        coinsTextView = view?.findViewById(R.id.refer_and_earn_tv_get_free_coins)
        accessTextView = view?.findViewById(R.id.refer_and_earn_tv_get_free_access)
        progressIndicator = view?.findViewById(R.id.refer_and_earn_progress)
        whatsappLayout = view?.findViewById(R.id.refer_and_earn_whatsapp)
        facebookLayout = view?.findViewById(R.id.refer_and_earn_facebook)
        twitterLayout = view?.findViewById(R.id.refer_and_earn_twitter)
        emailLayout = view?.findViewById(R.id.refer_and_earn_email)
        inviteMoreText = view?.findViewById(R.id.refer_and_earn_tv_invite_more)
        referLayout = view?.findViewById(R.id.refer_and_earn_layout)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears whatever items the menu already holds before the base class handles it.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Text is changed only for logged-in users; otherwise the texts from the layout stay as
        // inflated.
        if (GarveFen.getInstance().isUserLoggedIn) {
            val mUserDetail = RequestParams.getInstance().getUserDetail()
            val mUserSubsType = mUserDetail.userType
            // The compare ignores case, so "p" matches as well; a null user type falls into the
            // else branch.
            if (null != mUserSubsType && mUserSubsType.equals("P", true)) {
               referTextView?.setText(requireActivity().getResources().getString(R.string.refer_your_friends))
               coinsTextView?.setText(requireActivity().getResources().getString(R.string.you_get_100_coins))
               // The access note is blanked in this branch; only the else branch fills it.
               accessTextView?.setText("")
            }
            else{
                referTextView?.setText("Refer your friend \n and earn 7 days free trial")
                coinsTextView?.setText("You get 7 days and your friend gets 30 days on first signup.")
                accessTextView?.setText(" *7 days free access is given only on first successful referal signup by your friend. Post the first referral you will be rewarded 100 coins for each successful sign up")
            }
        }
        // Both calls run on every activity creation, logged in or not; without a referral code no
        // link is built and shareHelper stays null.
        createDynamicLink()
        setClickListeners()
    }

    private fun createDynamicLink() {
        // The referral code is the only input; a null or empty code skips link creation and leaves
        // the progress indicator untouched.
        val referralCode = RequestParams.getInstance().userDetail.referralCode
        if (referralCode != null && !referralCode.isEmpty()) {
            progressIndicator?.setVisibility(View.VISIBLE)
            val path = "https://www.newsapp.example/mobile-deeplink/app_referral/?referral_code=" + referralCode

            // Builds the long link locally. The deep link carries the referral code as a query
            // parameter, the domain prefix sets the link host, the empty androidParameters block
            // targets the app's own package, and the analytics parameters tag source, medium and
            // campaign.
            val dynamicLink = Firebase.dynamicLinks.dynamicLink {
                link = Uri.parse(path)
                domainUriPrefix = "https://links.newsapp.example"
                androidParameters { }
                googleAnalyticsParameters {
                    setSource("app")
                    setMedium("app-referral")
                    setCampaign("referral")
                }
            }
            // The long link's URI is handed on to be shortened, and createShortLink checks the
            // referral code again itself.
            createShortLink(dynamicLink.uri)
        }
    }

    private fun createShortLink(longLinkUri: Uri) {
        val referralCode = RequestParams.getInstance().userDetail.referralCode
        if (referralCode != null && !referralCode.isEmpty()) {
            progressIndicator?.setVisibility(View.VISIBLE)
            // Asynchronous request to the Dynamic Links service; the success or failure listener
            // runs later, when the task completes.
            Firebase.dynamicLinks.shortLinkAsync {
                longLink = longLinkUri

            }.addOnSuccessListener { result ->
                progressIndicator?.setVisibility(View.GONE)
                // requireActivity throws if the fragment is no longer attached; the surrounding
                // catch keeps that from escaping the listener.
                try {
                    // Short link created
                    if (result?.shortLink != null) {
                        val shareUrl = result.shortLink?.toString()
                        // An empty short link string skips the early return and falls through to
                        // the long-link fallback below.
                        if (shareUrl!!.isNotEmpty()) {
                            context
                            shareHelper = ShareHelper(requireActivity(), result.shortLink.toString())
                            return@addOnSuccessListener
                        }
                    }
                    // Fall back to the long link when no short link is available
                    if (longLinkUri != null && context != null) {
                        // Fallback: sharing uses the full long link when the response carries no
                        // usable short link.
                        shareHelper = ShareHelper(requireActivity(), longLinkUri.toString())
                    }
                } catch (e: Exception) {
                }
            }
                .addOnFailureListener {
                    // Error
                    progressIndicator?.setVisibility(View.GONE)
                }
        }
    }

    /**
     * Each target calls its ShareHelper method and logs one analytics event naming the medium,
     * whether or not shareHelper exists yet.
     */
    private fun setClickListeners() {
        whatsappLayout?.setOnClickListener {
            shareHelper?.shareOnWhatsApp()
            trackShare("WhatsApp")
        }
        facebookLayout?.setOnClickListener {
            shareHelper?.shareOnFacebook()
            trackShare("Facebook")
        }
        twitterLayout?.setOnClickListener {
            shareHelper?.shareOnTwitter()
            trackShare("Twitter")
        }
        emailLayout?.setOnClickListener {
            shareHelper?.shareByEmail()
            trackShare("Email")
        }
        inviteMoreText?.setOnClickListener {
            shareHelper?.shareGeneric()
            trackShare("Others")
        }
        referLayout?.setOnClickListener {
            "".logeExt()
        }
    }

    /**
     * Sends a "referral_share" event with the fixed action "TapShare" and the medium passed in;
     * for example, the email row passes "Email".
     */
    private fun trackShare(shareMedium: String) {
        val firebaseParams = Bundle()
        firebaseParams.putString("action", "TapShare")
        firebaseParams.putString("ShareMedium", shareMedium)
        AnalyticsTracker.getInstance()
            .logFirebaseEvent("referral_share", firebaseParams)
        HashMap<String, String>().put("ShareMedium", shareMedium)
    }

}
