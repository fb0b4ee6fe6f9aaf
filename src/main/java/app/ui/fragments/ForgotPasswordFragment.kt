/*
 * Lets a user recover an account either by email, through viewModel.forgotPassword and a result
 * dialog, or by phone, through a Firebase one-time code typed into six single-digit boxes. Views
 * are bound in onCreateView and listeners, the FirebaseAuth instance and screen tracking are set
 * up in onActivityCreated, so a click can only arrive after both have run. On the phone path,
 * requestOtpFlow requests a code, onCodeSent stores verificationId, OtpTextWatcher moves focus
 * between boxes and reveals the verify button, and verifyOtp builds a credential for
 * signInWithCredential. onSignInComplete then chooses the next screen from source, records the
 * phone number and signs the Firebase user out again.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.inflateView
import analytics.isValidEmail
import analytics.isValidPhone
import analytics.trackEvent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CountryCodePicker
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.google.android.gms.tasks.Task
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * progressBar, callback, viewModel, source, verificationId, verifying, resendToken, mainContainer,
 * requestOtp and popBackStack are used here but not declared in this class, so they come from
 * RegistrationFragment or above.
 */
class ForgotPasswordFragment : RegistrationFragment(){
    /**
     * Six one-character code boxes in left-to-right order, all assigned in onCreateView; verifyOtp
     * and OtpTextWatcher read them, so they must not be used before the view exists.
     */
    lateinit var otpEdit1: EditText
    lateinit var otpEdit2: EditText
    lateinit var otpEdit3: EditText
    lateinit var otpEdit4: EditText
    lateinit var otpEdit5: EditText
    lateinit var otpEdit6: EditText
    /**
     * Rebuilt in verifyOtp on each verify attempt from verificationId and the six typed digits.
     */
    private lateinit var phoneCredential: PhoneAuthCredential
    /**
     * Null until onActivityCreated runs; until then the ?. calls in signInWithCredential and
     * signOut do nothing.
     */
    private var firebaseAuth: FirebaseAuth? = null
    /**
     * Country code digits followed by the typed number, without a plus sign, e.g. code 91 and
     * 9876543210 give 919876543210; onResendClick adds the "+" before resending.
     */
    private lateinit var phoneNumber: String
    /**
     * Holds either an email or a phone number; requestOtpFlow treats the text as an email only
     * when it contains "@".
     */
    private var emailEditText: TextInputEditText? = null
    var countryCodePicker: CountryCodePicker? = null
    private var requestOtpView2: TextView? = null
    private var phoneInputLayout2: TextInputLayout? = null
    var verifyOtpView: TextView? = null
    private var backView: ImageView? = null
    private var resendOtpView: TextView? = null
    var otpErrorView: TextView? = null
    /**
     * Set by the text watcher in onActivityCreated whenever it shows or hides countryCodePicker.
     */
    var countryCodeVisible: Boolean = false
    /**
     * Matches only ASCII digits, and also the empty string, because * allows zero repetitions.
     */
    var digitsPattern: String = "^[0-9]*$"
    /**
     * Equals the number of code boxes, so a complete code has one digit per box.
     */
    private val OTP_LENGTH = 6

    /**
     * Shows the progress bar and signs in with either a typed-code credential from verifyOtp or an
     * auto-completed one from onVerificationCompleted; the listener is tied to the activity, and
     * the cast throws if the fragment is detached.
     */
    override fun signInWithCredential(phoneCredential: PhoneAuthCredential) {
        progressBar?.show()
        val signInTask = firebaseAuth?.signInWithCredential(phoneCredential)
        signInTask?.addOnCompleteListener(activity as Activity,{ task ->
            onSignInComplete(task)
        })
    }

    /**
     * On success, records the phone number and navigates by source; on failure, only an
     * invalid-credential error produces a dialog and any other failure just hides the progress
     * bar.
     */
    private fun onSignInComplete(task: Task<AuthResult>) {
        // Returns before any view or resource access when isAdded is false.
        if (!isAdded) return
        progressBar?.hide()
        if (task.isSuccessful) {
            logdExt("task is sucessful")
            val user = (task.result as AuthResult?)?.user
            val phoneNumber = user?.phoneNumber
            logdExt("user phone number is $phoneNumber")
            // Stores the number with "+" removed, e.g. +919876543210 becomes 919876543210.
            LocalPreferenceManager.getInstance(activity?.applicationContext!!).setString("SP_USER_PHONE_NUMBER",phoneNumber?.replace("+","").toString())
            // Written before the branches below, so the empty check a few lines down reads this
            // same value.
            RequestParams.userDetail.phoneNumber = phoneNumber
            // requestOtpFlow sets source to this value before it requests a code, so a sign-in
            // started from this screen opens ChangePasswordFragment with the verified number.
            if(source.equals("FORGOT_PASSWORD_SCREEN")){
                val changePasswordFragment = ChangePasswordFragment()
                val bundle = Bundle()
                bundle.putString("EMAIL_PHONE_NUMBER", phoneNumber)
                changePasswordFragment.arguments = bundle
                callback?.openFragment(changePasswordFragment, null, "slide_left")
            }else{
                val userPhonenumber = RequestParams.userDetail.phoneNumber
                // Because the value was just assigned from the Firebase user, this is true only
                // when that user has no phone number.
                if (userPhonenumber.isNullOrEmpty()) {
                    val updateUserProFileFragment = UpdateUserProfileFragment()
                    callback?.openFragment(updateUserProFileFragment, null, "slide_left")
                } else if(source.equals("SCRACTH_CARD_SCREEN")){
                    val fragment = ScratchCardFragment()
                    callback?.openFragment(
                        fragment, null, "slide_left")
                } else {
                    // Returns RESULT_OK to whatever started the activity and closes it.
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
            }
            // Runs after every successful branch, so the Firebase sign-in only proves the number
            // and leaves no signed-in Firebase user behind.
            signOut()
        } else {
            // Firebase reports a wrong or expired code this way; the dialog is not cancelable and
            // can only be closed with its button.
            if (task.exception is FirebaseAuthInvalidCredentialsException) {
                logdExt("task is failure verification entered is invalid")
                AlertDialog.Builder(context).setTitle(
                    resources.getString(R.string.error)
                ).setCancelable(false)
                    .setMessage(resources.getString(R.string.error_otp_valid))
                    .setNegativeButton(android.R.string.ok, null).setIcon(
                        R.drawable.ic_also_read_fire
                    ).show()
            }
        }
    }

    private fun signOut() {
        firebaseAuth?.signOut()
    }

    private fun validateOtp(OTP: String): Boolean {
        // The length check alone decides; e.g. five filled boxes give "12345", length 5, so the
        // error text is shown and false is returned.
        if (OTP.isNotEmpty() && (OTP.length == OTP_LENGTH)) {
            otpErrorView?.setVisibility(View.INVISIBLE)
            return true
        } else {
            otpErrorView?.setVisibility(View.VISIBLE)
            otpErrorView?.setText(resources.getString(R.string.error_otp_valid))
            return false
        }
    }

    private fun verifyOtp() {
        // Concatenates the boxes in order; an empty box makes the string shorter than OTP_LENGTH
        // and fails validateOtp.
        val OTP = otpEdit1.text.toString() + otpEdit2.text.toString() + otpEdit3.text.toString() + otpEdit4.text.toString() + otpEdit5.text.toString() + otpEdit6.text.toString()

        val sentId = verificationId
        if (validateOtp(OTP) && sentId != null) {
            // verificationId is set only in onCodeSent. Tapping verify before a code has been sent
            // does nothing.
            phoneCredential = PhoneAuthProvider.getCredential(sentId, OTP)
            // Only reached when the code has six characters and a code has been sent.
            signInWithCredential(phoneCredential)
        }
    }


    /**
     * The returned Disposable is discarded, so the request is not cancelled when the fragment goes
     * away; the isAdded check in the success handler guards against that.
     */
    @SuppressLint("CheckResult")
    private fun checkForgotPassword(email_id: String) {
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // dialogs can be shown.
        viewModel?.forgotPassword(email_id,null)?.subscribeOn(
            Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { forgotPasswordModel ->
                    if (!isAdded) return@subscribe
                    // status is compared as a string: "1" offers a Login button, any other value
                    // offers Register, and both dialogs also have a plain OK button.
                    if(forgotPasswordModel.status.equals("1")){
                        AlertDialog.Builder(context).setTitle(resources.getString(R.string.forgot_password))
                            .setCancelable(false).setMessage(forgotPasswordModel.message)
                            .setPositiveButton(R.string.login){ _, _ ->
                                val loginFragment = LoginFragment2().newInstance(false)
                                // Slides back to the login screen.
                                callback?.openFragment(loginFragment, null, "slide_right")
                            }
                            .setNegativeButton(android.R.string.ok, null).setIcon(
                                R.drawable.ic_also_read_fire
                            ).show()
                    }else{
                        AlertDialog.Builder(context).setTitle(resources.getString(R.string.forgot_password))
                            .setMessage(forgotPasswordModel.message).setCancelable(false)
                            .setPositiveButton(R.string.register) { _, _ ->
                                val fragment: Fragment = RegistrationFragment2()
                                val bundle = Bundle()
                                // Tells the registration screen it was opened from this flow.
                                bundle.putString("IS_FROM", "FORGOT_PASSWORD_SCREEN")
                                fragment.arguments = bundle
                                callback?.openFragment(fragment, null, "slide_right")
                            }.setNegativeButton(android.R.string.ok, null).setIcon(
                                R.drawable.ic_also_read_fire
                            ).show()
                    }
                }) { throwable ->
                logdExt("error in forgot password $throwable")
            }
    }

    /**
     * Hands requestOtpFlow to UiDispatcher.schedule as a function reference instead of calling it
     * directly.
     */
    private fun onRequestOtpClick(view: View?) {
        UiDispatcher.schedule(this::requestOtpFlow)
    }

    /**
    Purpose:To accept phone num/email and call verification otp.
     */
    private fun requestOtpFlow() {
        // Set before any validation, so a later successful sign-in takes the change-password
        // branch of onSignInComplete.
        source = "FORGOT_PASSWORD_SCREEN"
        AppConstants.hideKeyboard(view)
        // requireContext throws if the fragment is not attached when the scheduled call runs.
        if (NetworkUtils.isConnected(requireContext())) {
            val enteredNumber: String?
            enteredNumber = emailEditText?.text.toString()
            // The "@" test only picks the path; e.g. "a@b" goes to isValidEmail, and if that fails
            // the error appears on phoneInputLayout2, which wraps this same field.
            if (enteredNumber.trim().contains("@")) {
                if (emailEditText?.isValidEmail() == true) {
                    checkForgotPassword(enteredNumber)
                } else {
                    phoneInputLayout2?.setErrorEnabled(true)
                    phoneInputLayout2?.setError(resources.getString(R.string.error_email_id_not_valid))
                }
            } else {
                // The picker's selected country code is passed as the region for phone validation.
                val regionCode = countryCodePicker?.getSelectedCountryCode()
                val isNumberValid = emailEditText?.isValidPhone(regionCode!!)!!
                if (isNumberValid) {
                    // Saved without "+" so onResendClick can resend to the same number; requestOtp
                    // receives the identical string.
                    phoneNumber = countryCodePicker?.getSelectedCountryCode() + enteredNumber
                    requestOtp(countryCodePicker?.getSelectedCountryCode() + enteredNumber)
                    phoneInputLayout2?.setErrorEnabled(false)
                } else {
                    phoneInputLayout2?.setErrorEnabled(true)
                    phoneInputLayout2?.setError(resources.getString(R.string.error_phone_number_invalid))
                }
            }
        } else {
            // Offline: shows a snackbar whose retry action only dismisses it and does not repeat
            // the request.
            val message = resources.getString(R.string.no_internet)
            showSnackbar(message)
        }
    }

    private fun onVerifyClick(view: View?) {
        verifyOtp()
    }

    private fun onBackClick(view: View?) {
        popBackStack()
    }

    private fun onResendClick(view: View?) {
        // phoneNumber is lateinit and is assigned only after a valid number is entered. Resending
        // before that does nothing.
        if (::phoneNumber.isInitialized) {
            // Sends to the number saved by requestOtpFlow with "+" prepended, using the inherited
            // resendToken.
            sendVerificationCode2("+" + phoneNumber)
        }
    }

    private fun sendVerificationCode2(phonenumber: String) {
        progressBar?.show()
        // Requests a code with a 60-second timeout; the callbacks below run later and the ones
        // that end the attempt reset verifying.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phonenumber, 60, TimeUnit.SECONDS, activity as Activity, (object : PhoneAuthProvider.OnVerificationStateChangedCallbacks(){
            override fun onCodeSent(verificationId: String, forceResendingToken: PhoneAuthProvider.ForceResendingToken) {
                // The qualified name writes the fragment's property, which verifyOtp needs before
                // it can build a credential.
                this@ForgotPasswordFragment.verificationId = verificationId
                progressBar?.hide()
            }

            // Firebase verified the number without the typed code, so sign-in proceeds at once.
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                verifying = false
                progressBar?.hide()
                signInWithCredential(phoneAuthCredential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                verifying = false
                progressBar?.hide()
                // Here this error means the phone number itself was rejected, and the message
                // reuses the code error view; other failures only hide the progress bar.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    otpErrorView?.visibility = View.VISIBLE
                    otpErrorView?.setText("Invalid phone number.")
                } else if (e is FirebaseTooManyRequestsException) {
                    // When mainContainer is null no snackbar is shown.
                    mainContainer?.let { Snackbar.make(it, "Quota exceeded.", Snackbar.LENGTH_SHORT).show() }
                }
            }
        }
                ), resendToken)
        // Set after the request is issued; onVerificationCompleted and onVerificationFailed set it
        // back to false.
        verifying = true
    }

    private fun showSnackbar(message: String) {
        val snackbar: Snackbar? = mainContainer?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG) }
        // The retry action only dismisses the snackbar.
        snackbar?.setAction(getString(R.string.retry)) { dismissSnackbar(
            snackbar, it
        ) }
        snackbar?.show()
    }

    private fun dismissSnackbar(snackbar: Snackbar, view: View){
        snackbar.dismiss()

    }

    /**
     * Binds every view field; the lateinit code boxes must be assigned here before
     * onActivityCreated wires listeners that reach them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /* Inflate the main container. */
        val rootView: View = container?.inflateView(R.layout.forgot_password_fragment)!!

        otpEdit1 = rootView.findViewById(R.id.otp_et1)
        otpEdit2 = rootView.findViewById(R.id.otp_et2)
        otpEdit3 = rootView.findViewById(R.id.otp_et3)
        otpEdit4 = rootView.findViewById(R.id.otp_et4)
        otpEdit5 = rootView.findViewById(R.id.otp_et5)
        otpEdit6 = rootView.findViewById(R.id.otp_et6)
        emailEditText = rootView.findViewById(R.id.forgot_password_fragment_tet_email_id)
        countryCodePicker = rootView.findViewById(R.id.forgot_password_fragment_ccp)
        requestOtpView2 = rootView.findViewById(R.id.forgot_password_fragment_tv_request_otp)
        phoneInputLayout2 =
            rootView.findViewById(R.id.forgot_password_fragment_til_phone_number)
        verifyOtpView = rootView.findViewById(R.id.forgot_password_fragment_tv_verify_otp)
        backView = rootView.findViewById(R.id.forgot_password_fragment_iv_back)

        resendOtpView = rootView.findViewById(R.id.forgot_password_fragment_tv_resend_otp)
        otpErrorView = rootView.findViewById(R.id.forgot_password_fragment_tv_otp_error)

        // Each box gets its own watcher holding that box, so afterTextChanged can find its
        // neighbours by view id.
        otpEdit1!!.addTextChangedListener(OtpTextWatcher(otpEdit1!!))
        otpEdit2!!.addTextChangedListener(OtpTextWatcher(otpEdit2!!))
        otpEdit3.addTextChangedListener(OtpTextWatcher(otpEdit3))
        otpEdit4.addTextChangedListener(OtpTextWatcher(otpEdit4))
        otpEdit5.addTextChangedListener(OtpTextWatcher(otpEdit5))
        otpEdit6.addTextChangedListener(OtpTextWatcher(otpEdit6))

        return rootView
    }

    /**
     * Keeps each code box at one character: typing into a filled box either pushes the new digit
     * into the next empty box or drops it, deleting moves focus back, and the verify button shows
     * only when all six boxes hold one character.
     */
    inner class OtpTextWatcher(private val view: View) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        private fun setVerifyOtpVisible(isVisible: Boolean) {
            if (isVisible)
                verifyOtpView?.visibility = View.VISIBLE
            else
                verifyOtpView?.visibility = View.INVISIBLE
        }

        /**
         * etOtpTwo is the next box and etOtpThree the box just edited; e.g. typing 7 into a box
         * holding 4 gives "47", so "7" moves to the next box, which gets focus, and "4" stays;
         * each setText triggers that box's own watcher again.
         */
        private fun shiftDigits(etOtpTwo: EditText, etOtpThree: EditText) {
            val twoDigitCode = etOtpThree.text.toString()
            val secondDigit = twoDigitCode.substring(1, 2)
            etOtpTwo.setText(secondDigit)
            etOtpTwo.requestFocus()
            etOtpTwo.setSelection(etOtpTwo.text.length)
            var firstDigit = etOtpThree.text.toString()
            firstDigit = firstDigit.substring(0, 1)
            etOtpThree.setText(firstDigit)
        }

        /**
         * Used after a box is cleared, so backspace continues in the previous box.
         */
        private fun focusAndSelectEnd(etOtpTwo: EditText) {
            etOtpTwo.setSelection(etOtpTwo.text.length)
            etOtpTwo.requestFocus()
        }

        /**
         * The next box is already filled, so the extra character is dropped, e.g. "47" becomes
         * "4".
         */
        private fun keepFirstDigit(etOtpTwo: EditText) {
            val twoDigitCode = etOtpTwo.text.toString()
            val oneDigit = twoDigitCode.substring(0, 1)
            etOtpTwo.setText(oneDigit)
            etOtpTwo.setSelection(etOtpTwo.text.length)
        }

        /**
         * etOtpTwo is the next box and etOtpThree the previous one, null at either end;
         * okToTransition is true only when the other five boxes each hold exactly one character.
         */
        override fun afterTextChanged(s: Editable) {
            val etOtpTwo: EditText?
            val etOtpThree: EditText?
            var okToTransition = false
            when (view.id) {
                R.id.otp_et1 -> {
                    etOtpTwo = otpEdit2
                    etOtpThree = null
                    if (otpEdit2.text.length == 1 &&
                        otpEdit3.text.length == 1 &&
                        otpEdit4.text.length == 1 &&
                        otpEdit5.text.length == 1 &&
                        otpEdit6.text.length == 1
                    ) {
                        okToTransition = true
                    }
                }
                R.id.otp_et2 -> {
                    etOtpTwo = otpEdit3
                    etOtpThree = otpEdit1
                    if (otpEdit1.text.length == 1 &&
                        otpEdit3.text.length == 1 &&
                        otpEdit4.text.length == 1 &&
                        otpEdit5.text.length == 1 &&
                        otpEdit6.text.length == 1
                    ) {
                        okToTransition = true
                    }
                }
                R.id.otp_et3 -> {
                    etOtpTwo = otpEdit4
                    etOtpThree = otpEdit2
                    if (otpEdit1.text.length == 1 &&
                        otpEdit2.text.length == 1 &&
                        otpEdit4.text.length == 1 &&
                        otpEdit5.text.length == 1 &&
                        otpEdit6.text.length == 1
                    ) {
                        okToTransition = true
                    }
                }
                R.id.otp_et4 -> {
                    etOtpTwo = otpEdit5
                    etOtpThree = otpEdit3
                    if (otpEdit1.text.length == 1 &&
                        otpEdit2.text.length == 1 &&
                        otpEdit3.text.length == 1 &&
                        otpEdit5.text.length == 1 &&
                        otpEdit6.text.length == 1
                    ) {
                        okToTransition = true
                    }
                }
                R.id.otp_et5 -> {
                    etOtpTwo = otpEdit6
                    etOtpThree = otpEdit4
                    if (otpEdit1.text.length == 1 &&
                        otpEdit2.text.length == 1 &&
                        otpEdit3.text.length == 1 &&
                        otpEdit4.text.length == 1 &&
                        otpEdit6.text.length == 1
                    ) {
                        okToTransition = true
                    }
                }
                R.id.otp_et6 -> {
                    etOtpTwo = null
                    etOtpThree = otpEdit5
                    if (otpEdit1.text.length == 1 &&
                        otpEdit2.text.length == 1 &&
                        otpEdit3.text.length == 1 &&
                        otpEdit4.text.length == 1 &&
                        otpEdit5.text.length == 1
                    ) {
                        okToTransition = true
                    }
                }
                else -> {
                    etOtpTwo = null
                    etOtpThree = null
                }
            }
            // A cleared box moves focus to the previous box and hides the verify button.
            if (s.isEmpty()) {
                etOtpThree?.let {
                    focusAndSelectEnd(it)
                }
                setVerifyOtpVisible(false)
            } else if (s.length > 1) {
                // The last missing digit arrived as a second character, so the code is complete:
                // show verify, hide the keyboard and drop the extra character; the setText
                // re-enters this watcher with one character, which shows verify again.
                if (okToTransition) {

                    setVerifyOtpVisible(true)
                    AppConstants.hideKeyboard(view)

                    var txtVal = (view as EditText).text.toString()
                    // Getting the value of EditText
                    // truncate the last character
                    txtVal =
                        txtVal.substring(0, txtVal.length - 1)
                    // Set the value back to the EditText
                    view.setText(txtVal)

                } else if (etOtpTwo != null) {
                    // With the next box empty the extra digit moves forward; otherwise it is
                    // dropped and verify stays hidden. In the last box etOtpTwo is null, so
                    // nothing changes.
                    if (etOtpTwo.text.isEmpty()) {
                        shiftDigits(etOtpTwo, view as EditText)
                    } else {
                        setVerifyOtpVisible(false)
                        keepFirstDigit(view as EditText)
                    }
                }
            } else if (s.length == 1) {
                // A single character never moves focus; it only reveals verify once every other
                // box is also filled.
                if (okToTransition) {
                    setVerifyOtpVisible(true)
                    AppConstants.hideKeyboard(view)
                }
            }
        }
    }

    /**
     * FirebaseAuth is obtained here, so signInWithCredential and signOut have an instance only
     * from this point on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        progressBar?.hide()
        firebaseAuth = FirebaseAuth.getInstance()

        emailEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trims characters up to and including space before testing the pattern.
                val data = s.toString().trim { it <= ' ' }
                // e.g. "98765" shows the picker, "(98) 765" shows it through the bracket branch,
                // and "98 76" or "a@b" hides it because the inner space or letters fail the
                // pattern.
                if (data.matches(digitsPattern.toRegex()) && !s.toString().contains("@")) {
                    countryCodePicker?.visibility = View.VISIBLE
                    countryCodeVisible = true
                } else if ((s.toString().contains("(") ||
                    s.toString().contains(")") ||
                    s.toString().contains("-"))
                ) {
                    countryCodePicker?.visibility = View.VISIBLE
                    countryCodeVisible = true
                } else {
                    countryCodePicker?.visibility = View.GONE
                    countryCodeVisible = false
                }
                // An empty or blank entry matches digitsPattern and so took the first branch; this
                // hides the picker again while countryCodeVisible stays true.
                if (TextUtils.isEmpty(s.toString().trim { it <= ' ' })) {
                    countryCodePicker?.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })


        // Click listeners are attached here rather than in onCreateView, after firebaseAuth has
        // been set.
        requestOtpView2?.setOnClickListener(this::onRequestOtpClick)
        verifyOtpView?.setOnClickListener(this::onVerifyClick)
        backView?.setOnClickListener(this::onBackClick)
        resendOtpView?.setOnClickListener(this::onResendClick)
        trackEvent(
            activity,
            TrackingSource.SCREEN,
            "[[ForgetPasswordActivity] ] ",
            null,"Home"
        )
        // The cast throws if context is not an Activity.
        AppUtils.trackScreenView(context as Activity, "[ForgetPasswordActivity] ", "");
    }

}
