/*
 * Shows a feedback form, validates it and sends it through DownloadViewModel on a background
 * thread, showing a result dialog when the reply arrives. onCreate reads an issue list stored as
 * JSON in preferences. onViewCreated then fills the issue spinner from it, prefills the user's
 * details when logged in and wires the toolbar and submit button. A submit locks the inputs and
 * shows the progress bar until the request succeeds or fails. The action bar is hidden in
 * onViewCreated and shown again in onDestroy.
 */
package app.ui.fragments

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.isNetworkAvailable
import analytics.isValidEmail
import analytics.isValidPhone
import analytics.trackEvent
import app.state.RequestParams
import app.ui.binding.FeedbackFragmentBinding
import app.viewmodels.AccountViewModel
import app.viewmodels.DownloadViewModel
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import spinner.AppIssue
import spinner.IssueAdapter
import spinner.IssueList
import io.reactivex.schedulers.Schedulers
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers

class FeedbackFragment : BaseFragment() {

    /**
     * Stays empty until the user picks a real spinner entry, and is sent as the issue id with the
     * feedback.
     */
    var selectedIssueId = ""
    private var viewModel: AccountViewModel? = null
    private var issueList: IssueList? = null
    private var binding : FeedbackFragmentBinding? = null
    private var repository = DownloadViewModel()

    /**
     * Undoes disableFields once a submit request finishes, whether it succeeded or failed.
     */
    private fun enableFields() {
        binding?.submitButton?.isClickable = true
        binding?.nameInput?.isFocusable = true
        binding?.emailInput?.isFocusable = true
        binding?.mobileInput?.isFocusable = true
        binding?.commentInput?.isFocusable = true

        binding?.progressBar?.hide()
    }

    /**
     * Called right after submitFeedback starts the request, so the inputs cannot be edited and the
     * button cannot be pressed while it runs.
     */
    private fun disableFields() {
        binding?.submitButton?.isClickable = false
        binding?.nameInput?.isFocusable = false
        binding?.emailInput?.isFocusable = false
        binding?.mobileInput?.isFocusable = false
        binding?.commentInput?.isFocusable = false

        binding?.progressBar?.show()
    }

    /**
     * Analytics logging and the Firebase event run on every online click, even when validation
     * fails and nothing is sent.
     */
    private fun onSubmitClicked(view: View) {
        AppConstants.hideKeyboard(binding?.mainContainer)
        if (isNetworkAvailable(activity!!)) {
            val name = binding?.nameInput?.text.toString()
            val email = binding?.emailInput?.text.toString()
            val mobile = binding?.mobileInput?.text.toString()
            val comment = binding?.commentInput?.text.toString()
            // A request is sent only when validateFields accepts the input; otherwise the field
            // errors it set stay visible.
            if (validateFields(name, email, mobile, comment)) {
                submitFeedback(
                    name, email, mobile,
                    comment, selectedIssueId
                )
                disableFields()
            }
            logSubmission("[FeedbackActivity] ", comment)
            val bundle = Bundle()
            // The user id goes into the event bundle only for a logged-in user, so anonymous
            // submits log an empty bundle.
            if (GarveFen.instance.isUserLoggedIn) {
                bundle.putString(AppConstants.getUserIdKey(), RequestParams.instance.userDetail.userId)
            }
            AnalyticsTracker.getInstance()
                .logFirebaseEvent("feedback_submit", bundle)
        } else {
            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        }
    }
    /**
     * Reports the same submission three ways: through trackEvent, through the tracker's map-based
     * trackEvent and through a Firebase event. The "feedback" key is added to the bundle only
     * after the first call has used it.
     */
    private fun logSubmission(pageTitle: String, feedback: String) {
        val bundle = Bundle()
        bundle.putString("action", "SubmitFeedback")
        trackEvent(
            context, TrackingSource.EVENT, "[FeedbackActivity]  ", bundle, feedback
        )
        val eventMap: MutableMap<String, String> = HashMap()
        eventMap["PageTitle"] = pageTitle
        eventMap["feedback"] = feedback
        AnalyticsTracker.getInstance()
            .trackEvent(
                context as Activity,
                TrackingSource.EVENT,
                "SubmitFeedback",
                eventMap
            )
        bundle.putString("feedback", feedback)
        AnalyticsTracker.getInstance()
            .logFirebaseEvent("SubmitFeedback", bundle)
    }
    /**
     * The subscription is added to the inherited disposables so it can be cleared along with the
     * fragment's other work.
     */
    private fun submitFeedback(name: String, email: String, mobile: String, comment: String, issueId: String) {
        disposables.add(
            repository.submitFeedback(name, email, mobile, comment,requireContext(), issueId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs before the status check so the progress bar is hidden and the inputs
                    // unlocked for both success and failure replies.
                    enableFields()
                    // Only a status of "1" counts as success; any other value shows the failure
                    // dialog.
                    if (it.status == "1"){
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.thank_you))
                            .setCancelable(false)
                            .setMessage(resources.getString(R.string.feedback_sent_successfully))
                            .setPositiveButton(resources.getString(R.string.home_title)) { _, _ ->
                                activity?.onBackPressed()
                            }
                            .setIcon(R.drawable.ic_also_read_fire)
                            .show()
                    }else{
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.error))
                            .setCancelable(false)
                            .setMessage(resources.getString(R.string.feedback_sent_failure))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setIcon(R.drawable.ic_also_read_fire)
                            .show()
                    }

                }, {

                    // A network or parse error only logs the message and unlocks the form; no
                    // dialog is shown.
                    logeExt("Error message :" +it.localizedMessage)
                    enableFields()
                })
        )
    }
    private fun onBackClicked(view: View) {
        popBackStack()
    }

    private fun populateIssueSpinner(issueList: IssueList) {

        // The cast requires issues to really be an ArrayList, and the placeholder is inserted into
        // that same list, so the parsed IssueList is changed in place.
        val issues = issueList.issues as ArrayList<AppIssue>
        // Placeholder entry shown as the spinner's first item
        if (issues.isNotEmpty()) {
            issues.add(0, AppIssue("1000", "Select an Issue"))
        }

        val spinnerAdapter = IssueAdapter(requireContext(), issues)
        binding?.spinner?.adapter = spinnerAdapter

        binding?.spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder whenever the list was not empty, so choosing it
                // keeps the previous selectedIssueId rather than clearing it.
                if (position != 0) {
                    selectedIssueId = issues[position].id
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
    }

    private fun validateFields(name: String, email: String, mobile: String, comment: String): Boolean {
        // Name or email given, a valid email, mobile and comment given: accept without the per-field checks
        if ((name.isNotEmpty() || email.isNotEmpty()) && isValidEmail(binding?.emailInput!!) && mobile.isNotEmpty() && comment.isNotEmpty()) {
            return true
        }

        if (name.isEmpty()) {
            binding?.nameInput?.setHintTextColor(resources.getColor(R.color.grey_text))
            binding?.nameLayout?.isErrorEnabled = true
            binding?.nameLayout?.error = resources.getString(R.string.error_first_name_empty)
            return false
        }

        binding?.nameLayout?.isErrorEnabled = false

        if (!isValidEmail(binding?.emailInput!!)) {
            binding?.emailInput?.setHintTextColor(resources.getColor(R.color.grey_text))
            binding?.emailLayout?.isErrorEnabled = true
            binding?.emailLayout?.error = resources.getString(R.string.error_email_id_not_valid)
            return false
        }

        binding?.emailLayout?.isErrorEnabled = false

        // The phone check passes "91" as the second argument to isValidPhone.
        if (!isValidPhone(
                binding?.mobileInput!!,
                "91"
            )
        ) {
            binding?.mobileInput?.setHintTextColor(resources.getColor(R.color.grey_text))
            binding?.mobileLayout?.isErrorEnabled = true
            binding?.mobileLayout?.error = resources.getString(R.string.error_feed_back_phone_number_invalid)
            return false
        }

        binding?.mobileLayout?.isErrorEnabled = false

        if (comment.isEmpty()) {
            binding?.commentInput?.setHintTextColor(resources.getColor(R.color.grey_text))
            binding?.commentLayout?.isErrorEnabled = true
            binding?.commentLayout?.error = resources.getString(R.string.error_comments)
            return false
        }

        binding?.commentLayout?.isErrorEnabled = false
        return true
    }

    /**
     * The issue list is parsed here, before the view exists. If the preference is missing or
     * empty, issueList stays null and onViewCreated hides the spinner.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val issueString = AppUtils.getStringPref(requireContext(), "CONTACT_US_ISSUE_LIST")
        if (!issueString.isNullOrEmpty()) {
            issueList = Gson().fromJson(issueString, IssueList::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FeedbackFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Does nothing until onCreateView has set binding, which is why onViewCreated is the place it
     * is called from.
     */
    fun setToolbarTitle( titleText: String) {
        if(binding!=null){
            logdExt("callfrom==binding")
            binding?.toolbar?.toolbarLayout?.visibility = View.VISIBLE
            binding?.toolbar?.toolbarLayout?.setBackgroundColor(ContextCompat.getColor(activity!!,R.color.white))
            binding?.toolbar?.backButton?.visibility = View.VISIBLE
            binding?.toolbar?.backButton?.setImageDrawable(ContextCompat.getDrawable(activity!!,R.drawable.ic_left_arrow))
            binding?.toolbar?.shareButton?.visibility = View.GONE
            binding?.toolbar?.titleText?.isEnabled = false
            binding?.toolbar?.titleText?.text = titleText
            binding?.toolbar?.backButton?.setOnClickListener {
                onBackClicked(it)
            }
        }

    }
    /**
     * Shows the action bar again after onViewCreated hid it, so the host activity gets its bar
     * back once this fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppConstants.hideKeyboard(binding?.mainContainer)

            val currentActivity = activity as? AppCompatActivity
            currentActivity?.supportActionBar?.show()

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(resources.getString(R.string.settings_feeback))

        AppUtils.getStringPref(requireContext(), "CONTACT_US_ISSUE_LIST")
        // Resize mode lets the window shrink above the keyboard so the lower inputs stay
        // reachable.
        if (activity != null && isAdded) {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        repository = DownloadViewModel()

        viewModel = ViewModelProviders.of(activity!!).get(AccountViewModel::class.java)

        // Prefilling from the logged-in user's details means such users usually pass the name,
        // email and mobile checks without typing.
        if (GarveFen.instance.isUserLoggedIn) {
            binding?.nameInput?.setText(RequestParams.instance.userDetail.name)
            binding?.emailInput?.setText(RequestParams.instance.userDetail.email)
            binding?.mobileInput?.setText(RequestParams.instance.userDetail.mobile)
        }

        binding?.submitButton?.setOnClickListener {
            onSubmitClicked(it)
        }

        // The spinner container is shown only when onCreate found a stored issue list.
        if (issueList != null) {
            populateIssueSpinner(issueList!!)
        } else {
            binding?.spinnerContainer?.visibility = View.GONE
        }

        // Hidden here because the layout supplies its own toolbar, configured in setToolbarTitle.
        val currentActivity = activity as? AppCompatActivity
        currentActivity?.supportActionBar?.hide()

    }

    companion object {
        /**
         * Creates the fragment with no arguments; all of its data comes from preferences and the
         * logged-in user's details.
         */
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }
}
