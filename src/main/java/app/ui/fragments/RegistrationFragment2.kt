/*
 * Drives phone-number sign-up: the user enters a number, requests a one-time code through Firebase
 * phone authentication, types the code into six single-character boxes, and after a successful
 * sign-in is sent to the next screen. A shared inner watcher keeps each box at one character,
 * moves focus between the boxes and shows the next button only when all six are filled. A code
 * must be requested first, because onCodeSent stores the verification ID that submitOtp combines
 * with the typed digits. Automatic verification skips the boxes and signs in directly. Both paths
 * end in verifyCredential and onSignInComplete, which store the phone number, pick the next
 * fragment from the source string and sign out of Firebase.
 */
package app.ui.fragments

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.preferences.LocalPreferenceManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CountryCodePicker
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt

import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.inflateView
import analytics.trackEvent

import app.state.RequestParams

import java.util.concurrent.TimeUnit

/**
 * Extends RegistrationFragment and uses its progressBar, phoneInputLayout, mainContainer,
 * callback, source, verificationId, resendToken, verifying and requestOtp.
 */
class RegistrationFragment2 : RegistrationFragment() {

    /**
     * Must match the number of boxes, because isOtpValid accepts only a joined code of exactly
     * this length.
     */
    private val otpLength = 6
    private var requestOtpView3: TextView? = null
    private var phoneNumberEdit: TextInputEditText? = null
    private var countryCodePicker: CountryCodePicker? = null
    private var nextButton: TextView? = null
    private var resendOtpView: TextView? = null
    private var backButton: ImageView? = null
    private var loginNowView: TextView? = null
    private var mainContainer3: ScrollView? = null
    private var otpErrorView: TextView? = null
    private lateinit var mPhoneCredential: PhoneAuthCredential
    private var auth: FirebaseAuth? = null
    /**
     * Holds the country code followed by the local number, with no plus sign: "1" and "5550100"
     * give "15550100". Only the request click sets it, and resend reads it.
     */
    private lateinit var mPhoneNumber: String
    /**
     * These boxes are assigned in onCreateView, and the watcher reads them, so no text change can
     * be handled before that runs.
     */
    lateinit var otpEdit1: EditText
    lateinit var otpEdit2: EditText
    lateinit var otpEdit3: EditText
    lateinit var otpEdit4: EditText
    lateinit var otpEdit5: EditText
    lateinit var otpEdit6: EditText

    /**
     * One instance is attached to each box, and watchedView tells it which box fired, which fixes
     * that box's previous and next neighbours.
     */
    internal inner class OtpTextWatcher(private val watchedView: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        private fun setNextButtonVisible(isVisible: Boolean) {
            if (isVisible)
                nextButton?.visibility = View.VISIBLE
            else
                nextButton?.visibility = View.INVISIBLE
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {


            var prevView: EditText? = null

            var nextView: EditText? = null

            var isNextViewFilled = false

            // isNextViewFilled is true only when each of the other five boxes holds exactly one
            // character. The watched box itself is judged below by the length of editable.
            if (R.id.otp_et1 == watchedView.id) {
                nextView = otpEdit2
                isNextViewFilled =
                    (nextView.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1)
            } else if (R.id.otp_et2 == watchedView.id) {
                nextView = otpEdit3
                isNextViewFilled =
                    (otpEdit1.text.length == 1 && nextView.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1)
                prevView = otpEdit1
            } else if (R.id.otp_et3 == watchedView.id) {
                nextView = otpEdit4
                isNextViewFilled =
                    (otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && nextView.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1)
                prevView = otpEdit2
            } else if (R.id.otp_et4 == watchedView.id) {
                nextView = otpEdit5
                isNextViewFilled =
                    (otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && nextView.text.length == 1 && otpEdit6.text.length == 1)
                prevView = otpEdit3
            } else if (R.id.otp_et5 == watchedView.id) {
                nextView = otpEdit6
                isNextViewFilled =
                    (otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && nextView.text.length == 1)
                prevView = otpEdit4
            } else if (R.id.otp_et6 == watchedView.id) {
                // The last box has no next box, so nextView stays null and an extra character
                // typed there is not moved anywhere.
                isNextViewFilled =
                    (otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1)
                prevView = otpEdit5
            }
            // The final missing digit has just been typed, so the code is complete: the button
            // appears and the keyboard closes.
            if (editable.length == 1) {
                if (isNextViewFilled) {
                    setNextButtonVisible(true)
                    AppConstants.hideKeyboard(watchedView)
                }
            } else if (editable.length > 1) {
                if (isNextViewFilled) {
                    setNextButtonVisible(true)
                    AppConstants.hideKeyboard(watchedView)
                    // All other boxes are full, so the extra character is dropped and "37" becomes
                    // "3". setText fires this watcher again, and the new length of 1 takes the
                    // first branch.
                    val oldText = (watchedView as EditText).text.toString()
                    watchedView.setText(oldText.substring(0, oldText.length - 1))
                } else {
                    if (nextView != null) {
                        // When the next box is empty, the overflow moves forward. Typing 7 into a
                        // box holding 3 leaves 3 here and puts 7 in the next box, which then takes
                        // focus.
                        if (nextView.text.length == 0) {
                            redistributeDigits(nextView, watchedView as EditText)
                        } else {
                            // When the next box is already taken, the new character is discarded
                            // and the code counts as incomplete.
                            setNextButtonVisible(false)
                            keepFirstDigit(watchedView as EditText)
                        }
                    }
                }
            } else if (editable.length < 1) {
                // Clearing a box moves focus to the end of the previous box, so backspace keeps
                // walking left. The first box has no previous box.
                if (prevView != null) {
                    moveCursorToEnd(prevView)
                }
                setNextButtonVisible(false)
            }
        }

        private fun redistributeDigits(toEdit: EditText, fromEdit: EditText) {
            // Only the second character moves: with a pasted "1234", the next box gets "2" and
            // this box keeps "1". Each setText re-runs that box's watcher. Because this box is
            // trimmed last, its watcher call sees the filled next box and can show the next
            // button.
            toEdit.setText(fromEdit.text.toString().substring(1, 2))
            toEdit.requestFocus()
            toEdit.setSelection(toEdit.text.length)
            fromEdit.setText(fromEdit.text.toString().substring(0, 1))
        }

        private fun moveCursorToEnd(et: EditText) {
            et.setSelection(et.text.length)
            et.requestFocus()
        }

        /**
         * Trims the box to its first character and puts the cursor after it. The resulting watcher
         * call sees a length of 1.
         */
        private fun keepFirstDigit(et: EditText) {
            et.setText(et.text.toString().substring(0, 1))
            et.setSelection(et.text.length)
        }

    }


    /**
     * Inflates the layout, binds every view and attaches a separate OtpTextWatcher to each of the
     * six boxes.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = container?.inflateView(R.layout.registration_fragment)!!.apply {
        phoneNumberEdit = findViewById(R.id.registration_fragment_tet_phone_number)
        phoneInputLayout = findViewById(R.id.registration_fragment_til_phone_number)
        countryCodePicker = findViewById(R.id.registration_fragment_ccp)
        nextButton = findViewById(R.id.registration_fragment_btn_next)
        resendOtpView = findViewById(R.id.registration_fragment_tv_resend_otp)
        backButton = findViewById(R.id.registration_fragment_iv_back)
        loginNowView = findViewById(R.id.registration_fragment_tv_login_now)
        mainContainer3 = findViewById(R.id.registration_fragment_sv_main_container)
        otpErrorView = findViewById(R.id.registration_fragment_tv_otp_error)
        otpEdit1 = findViewById(R.id.otp_et1)
        otpEdit2 = findViewById(R.id.otp_et2)
        otpEdit3 = findViewById(R.id.otp_et3)
        otpEdit4 = findViewById(R.id.otp_et4)
        otpEdit5 = findViewById(R.id.otp_et5)
        otpEdit6 = findViewById(R.id.otp_et6)
        requestOtpView3 = findViewById(R.id.registration_fragment_tv_request_otp)
        otpEdit1.addTextChangedListener(OtpTextWatcher(otpEdit1))
        otpEdit2.addTextChangedListener(OtpTextWatcher(otpEdit2))
        otpEdit3.addTextChangedListener(OtpTextWatcher(otpEdit3))
        otpEdit4.addTextChangedListener(OtpTextWatcher(otpEdit4))
        otpEdit5.addTextChangedListener(OtpTextWatcher(otpEdit5))
        otpEdit6.addTextChangedListener(OtpTextWatcher(otpEdit6))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Runs on creation and again from the snackbar's retry. setOnClickListener replaces the old
     * handler, so repeated runs do not stack handlers, but the tracking calls at the end run each
     * time.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        progressBar?.hide()
        auth = FirebaseAuth.getInstance()
        // Connectivity is checked here. When offline, request, next and resend get no click
        // handlers until the snackbar's retry runs this again.
        if (NetworkUtils.isConnected(requireContext())) {
            AppConstants.hideKeyboard(view)
            requestOtpView3?.setOnClickListener {
                val phoneNumberText = phoneNumberEdit?.text.toString()
                if (phoneNumberText.isNotEmpty()) {
                    // Saved before the request so that resend can reuse the same number.
                    mPhoneNumber = countryCodePicker?.selectedCountryCode.toString() + phoneNumberText
                    requestOtp(countryCodePicker?.selectedCountryCode.toString() + phoneNumberText)
                    phoneInputLayout?.isErrorEnabled = false
                } else {
                    phoneInputLayout?.isErrorEnabled = true
                    phoneInputLayout?.error =
                        resources.getString(R.string.phone_number_empty_error)
                }
            }
            nextButton?.setOnClickListener {
                submitOtp()
            }
            resendOtpView?.setOnClickListener {
                if (::mPhoneNumber.isInitialized) {
                    // Resend adds the plus sign itself. sendVerificationCode3 also passes
                    // resendToken, which the base class holds.
                    sendVerificationCode3("+$mPhoneNumber")
                }
            }
        } else {
            val msg: String = resources.getString(R.string.no_internet)
            showSnackbar(msg)
        }

        backButton?.setOnClickListener {
            AppConstants.hideKeyboard(view)
            activity?.onBackPressed()
        }
        loginNowView?.setOnClickListener {
            callback?.openFragment(
                LoginFragment2().newInstance(false),
                animType = "slide_left"
            )
        }
        trackEvent(
            activity,
            TrackingSource.SCREEN,
            "[SignUpScreen] ",
            null,
            "registration"
        )

        AppUtils.trackScreenView(context as Activity, "registration", "")
    }

    /**
     * Starts Firebase phone verification with a 60-second timeout tied to the activity. Results
     * arrive through the callbacks below; failure and automatic completion clear verifying and
     * hide the progress bar, while onCodeSent only hides the bar.
     */
    private fun sendVerificationCode3(mobile: String) {

        progressBar?.show()
        val unit: TimeUnit = TimeUnit.SECONDS
        val activity: Activity = this.activity as Activity
        val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks = object: PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                /**
                 * Invoked when an invalid verification request is made,
                 * for instance if the phone number format is not valid.
                 */
                override fun onVerificationFailed(firebaseException: FirebaseException) {
                    verifying = false
                    progressBar?.hide()
                    // Only these two failure types give feedback; any other failure just hides the
                    // progress bar.
                    if (firebaseException is FirebaseAuthInvalidCredentialsException) {
                        otpErrorView?.visibility = View.VISIBLE
                        otpErrorView?.setText("Invalid phone number.")
                    } else if (firebaseException is FirebaseTooManyRequestsException) {
                        Snackbar.make(
                            mainContainer!!,
                            "Quota exceeded.",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }

                /**
                 * Invoked once the code has been sent; stores the verification ID
                 * that is later combined with the entered code.
                 */
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    // onCodeSent stores only this ID, not the resend token. submitOtp needs it and
                    // does nothing if no code was sent.
                    this@RegistrationFragment2.verificationId = verificationId
                    progressBar?.hide()
                }

                // In automatic verification, Firebase supplied the credential itself, so sign-in
                // starts without reading the six boxes.
                override fun onVerificationCompleted(phoneCredentail: PhoneAuthCredential) {
                    verifying = false
                    progressBar?.hide()
                    verifyCredential(phoneCredentail)
                }


            }
        PhoneAuthProvider.getInstance()
            .verifyPhoneNumber(mobile, 60L, unit, activity, callbacks, resendToken)
        // Set after the request is issued, and cleared only by failure or automatic completion.
        verifying = true
    }

    /**
     * Anchored to mainContainer3, so it needs the view bound in onCreateView.
     */
    private fun showSnackbar(msg: String) {
        val snackbar: Snackbar = Snackbar.make(mainContainer3!!, msg, Snackbar.LENGTH_LONG)
        // The "retry" action dismisses the snackbar and checks the connection again, which sets
        // the click handlers once it is back.
        snackbar.setAction(getString(R.string.retry)) { view -> dismissSnackbar(snackbar, view); onActivityCreated(null) }
        snackbar.show()
    }

    private fun dismissSnackbar(
        snackbar: Snackbar,
        view: View
    ) {
        snackbar.dismiss()
    }

    /**
     * Shared end point of automatic and manual verification. The listener is registered with the
     * activity, so the Tasks API drops it when that activity stops, and onSignInComplete checks
     * isAdded before touching the fragment.
     */
    private fun verifyCredential(credential: PhoneAuthCredential) {
        progressBar?.show()
        val signInTask: Task<AuthResult?>? = auth?.signInWithCredential(credential)
        signInTask?.addOnCompleteListener(activity as Activity, OnCompleteListener {
            onSignInComplete(it)
        })
    }

    /**
     * Lets the base class start sign-in with a credential it obtained itself.
     */
    override fun signInWithCredential(phoneCredential: PhoneAuthCredential) = verifyCredential(phoneCredential)

    private fun onSignInComplete(task: Task<AuthResult?>) {
        if(!isAdded) {
            return
        }
        progressBar?.hide()
        if (task.isSuccessful) {
            logdExt("task is sucessful")
            val result: AuthResult? = task.result
            val userr: FirebaseUser? = result?.user
            val phone: String? = userr?.phoneNumber
            logdExt("user phone number is $phone")
            // The number is stored without its plus sign, so "+15550100" is saved as "15550100".
            // RequestParams keeps the form with the plus.
            LocalPreferenceManager.getInstance(activity?.applicationContext!!).setString(
                "SP_USER_PHONE_NUMBER",
                phone?.replace("+","").toString()
            )
            RequestParams.userDetail.phoneNumber = phone
            // Routing order: a source containing the forgot-password marker goes to password
            // change with the verified number. Otherwise a missing name opens profile update, then
            // the scratch-card marker is checked, and otherwise the activity closes with
            // RESULT_OK.
            if (source!!.contains("FORGOT_PASSWORD_SCREEN")) {
                val forgotFragment: Fragment = ChangePasswordFragment()
                val bundle = Bundle()
                bundle.putString("EMAIL_PHONE_NUMBER", phone)
                forgotFragment.arguments = bundle
                callback?.openFragment(forgotFragment, animType = "slide_left")
            } else {
                if (RequestParams.userDetail.name.isNullOrEmpty()) {

                    val fragment=UpdateUserProfileFragment()
                    callback?.openFragment(fragment, animType = "slide_left")

                } else {
                    if (source!!.contains("SCRACTH_CARD_SCREEN")) {
                        val scratchCardFragment = ScratchCardFragment()
                        callback?.openFragment(scratchCardFragment, animType = "slide_left")
                    } else {
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                }
            }
            // Runs after every successful route, so no Firebase session started on this screen
            // stays signed in.
            signOut()
        } else {
            // Only a wrong code gets a dialog; other sign-in failures show nothing here.
            if (task.exception is FirebaseAuthInvalidCredentialsException) {
                logdExt("task is failure " + "verification entered is invalid")
                AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.error))
                    .setCancelable(false)
                    .setMessage(resources.getString(R.string.error_otp_valid))
                    .setNegativeButton(
                        android.R.string.ok,
                        null
                    )
                    .setIcon(R.drawable.ic_also_read_fire)
                    .show()
            }
        }
    }

    private fun signOut() {
        auth?.signOut()
    }

    /**
     * Also updates the error view as a side effect: it is hidden on success and shown with the
     * same message for empty or wrong-length text.
     */
    private fun isOtpValid(text: String): Boolean {
        var isValid = false
        if (text.isNotEmpty()) {
            if (text.length == otpLength) {
                otpErrorView?.visibility = View.INVISIBLE
                isValid = true
            } else {
                otpErrorView?.visibility = View.VISIBLE
                otpErrorView?.text = resources.getString(R.string.error_otp_valid)
            }
        } else {
            otpErrorView?.visibility = View.VISIBLE
            otpErrorView?.text = resources.getString(R.string.error_otp_valid)
        }
        return isValid
    }

    private fun submitOtp() {
        // Joins the boxes in order. The boxes "1", "2", "", "4", "5", "6" give "12456", which has
        // length 5 and fails validation.
        val otpRecieved  = otpEdit1.text.toString() + otpEdit2.text.toString() + otpEdit3.text.toString()+
                otpEdit4.text.toString() + otpEdit5.text.toString() + otpEdit6.text.toString()
        val sentId = verificationId
        // verificationId stays null until onCodeSent runs, so tapping next before a code is sent
        // only updates the error view.
        if (isOtpValid(otpRecieved) && sentId != null) {
            mPhoneCredential = PhoneAuthProvider.getCredential(sentId, otpRecieved)
            verifyCredential(mPhoneCredential)
        }
    }


}
