/*
 * Checks an SMS one-time code for phone sign-in with Firebase Authentication and then routes the
 * user onward. onCreateView binds the views, and onActivityCreated reads the verification id,
 * resend token, phone number and origin screen from the arguments, so both must run before any
 * click. Clicks are posted through UiDispatcher to handleClick, which needs a network connection
 * before it resends the code, verifies, or goes back. Verifying builds a credential from the
 * current verification id and the typed code, signs in, and onSignInComplete stores the phone
 * number and picks the next screen from the origin. The Firebase session is signed out after a
 * successful sign-in and again in onDestroy.
 */
package app.ui.fragments

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.tasks.Task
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
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.wang.avi.AVLoadingIndicatorView
import analytics.hideKeyboard
import analytics.inflateView
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import java.util.concurrent.TimeUnit

class OtpVerifyFragment : BaseFragment(), View.OnClickListener {

  private lateinit var progressBar: AVLoadingIndicatorView
  private lateinit var verifyButton: Button
  private lateinit var resendButton: TextView
  private lateinit var backButton: ImageView

  private lateinit var phoneInput: TextInputEditText
  private lateinit var phoneLayout: TextInputLayout
  private lateinit var mainContainer: ConstraintLayout
  private lateinit var scrollContainer: ScrollView
  /**
   * Null until onActivityCreated, so sign-in and sign-out calls made through ?. before then do
   * nothing.
   */
  private var firebaseAuth: FirebaseAuth? = null

  private lateinit var phoneNumber: String
  private lateinit var origin: String

  /**
   * Becomes true once a new code has been requested and false when Firebase reports completion or
   * failure.
   */
  var isVerificationPending = false
  private var phoneCredential: PhoneAuthCredential? = null
  /**
   * Starts as the id passed in the arguments and is replaced on every onCodeSent, so a resent code
   * is checked against the newest id.
   */
  lateinit var verificationId: String
  private lateinit var resendToken: PhoneAuthProvider.ForceResendingToken

  /**
   * validateOtp accepts only codes of exactly this length: "12345" or "1234567" is rejected.
   */
  private val otpLength = 6

  /**
   * When offline, none of the three buttons act, not even back; a snackbar with a retry action is
   * shown instead.
   */
  private fun handleClick(view: View?) {
    if (NetworkUtils.isConnected(requireContext())) {
      hideKeyboard(view)
      when (view?.id) {
        R.id.verify_otp_fragment_tv_resend_otp -> {
          // Passing resendToken in sendVerificationCode makes Firebase send a fresh code to the
          // same number rather than starting a new flow.
          sendVerificationCode("+" + phoneNumber)
        }

        R.id.verify_otp_fragment_btn_verify -> {
          onVerifyOtp()
        }

        R.id.verify_otp_fragment_iv_back -> {
          popBackStack()
        }
      }
    }else{
      showError(resources.getString(R.string.no_internet))
    }
  }

  private fun sendVerificationCode(number: String) {
    progressBar.show()
    val phoneAuthProvider = PhoneAuthProvider.getInstance()
    // The request times out after 60 seconds, and its callbacks are tied to the hosting activity.
    phoneAuthProvider.verifyPhoneNumber(number, 60, TimeUnit.SECONDS, activity as Activity,
      object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onCodeSent(
          verificationId: String,
          forceResendingToken: PhoneAuthProvider.ForceResendingToken
        ) {
          // The qualified name is required because the callback parameter has the same name as the
          // property.
          this@OtpVerifyFragment.verificationId = verificationId
          progressBar.hide()
        }

        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
          isVerificationPending = false
          progressBar.hide()
        }

        override fun onVerificationFailed(firebaseException: FirebaseException) {
          isVerificationPending = false
          progressBar.hide()
          // Failures of any other type only hide the progress bar and show no message.
          if (firebaseException is FirebaseAuthInvalidCredentialsException) {
            phoneLayout.error = "Invalid phone number."
          } else if (firebaseException is FirebaseTooManyRequestsException) {
            Snackbar.make(
              mainContainer, "Quota exceeded.",
              Snackbar.LENGTH_SHORT
            ).show()
          }
        }
      }, resendToken
    )
    // Marks a request in flight; the completed and failed callbacks clear it again.
    isVerificationPending = true
  }

  private fun showError(message: String) {
    val snackBar = Snackbar.make(scrollContainer, message, Snackbar.LENGTH_LONG)
    snackBar.setAction(
      getString(R.string.retry)
    ) { v -> onRetryClicked(snackBar, v) }
    snackBar.show()
  }

  private fun onRetryClicked(snackBar: Snackbar, view: View) {
    snackBar.dismiss()
  }

  private fun signInWithCredential(credential: PhoneAuthCredential) {
    progressBar.show()
    // The listener is registered with the activity, so it is scoped to that activity's lifecycle.
    firebaseAuth?.signInWithCredential(credential)
      ?.addOnCompleteListener(activity as Activity) { task -> onSignInComplete(this, task) }
  }

  private fun onSignInComplete(fragment: OtpVerifyFragment, task: Task<AuthResult>) {
    // The task can finish after the fragment is detached; returning early avoids touching its
    // views and resources then.
    if (!fragment.isAdded)
      return

    fragment.progressBar.hide()
    if (task.isSuccessful) {
      logdExt("task is sucessful")
      val user = task.result?.user
      val phone = user?.phoneNumber
      logdExt("user phone number is $phone")
      var spf = LocalPreferenceManager.getInstance(activity?.applicationContext!!)
      // Stored without the plus sign: "+919876543210" is saved as "919876543210". If the user has
      // no phone number, the saved text is "null".
      spf.setString("SP_USER_PHONE_NUMBER", phone?.replace("+","").toString())
      var requestParam = RequestParams.instance
      requestParam.userDetail.phoneNumber = phone

      // Routing order: forgot-password goes to password change with the phone number; otherwise a
      // missing first name goes to profile update; otherwise the scratch-card origin goes to the
      // scratch card; anything else finishes the activity with RESULT_OK.
      if(fragment.origin == "FORGOT_PASSWORD_SCREEN"){
        val changePassword = ChangePasswordFragment()
        val bundle = Bundle()
        bundle.putString("EMAIL_PHONE_NUMBER",phone)
        changePassword.arguments = bundle
        fragment.callback?.openFragment(changePassword, addToBackstack = null, animation = "slide_left")

      }else{
        if(requestParam.userDetail.firstName.isNullOrEmpty()){
            val updateProfile = UpdateUserProfileFragment()
            fragment.callback?.openFragment(updateProfile,null, animation = "slide_left")
        }else{
            if(fragment.origin == "SCRACTH_CARD_SCREEN"){
                val scratchCard = ScratchCardFragment()
                fragment.callback?.openFragment(scratchCard,null, animation = "slide_left")
            }else{
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
      }
      // After routing, the Firebase session is ended; the number survives only in the preference
      // and in RequestParams.
      fragment.signOut()
    } else if (task.exception is FirebaseAuthInvalidCredentialsException) {
      logdExt("task is failure verification entered is invalid")
      AlertDialog.Builder(context)
        .setTitle(resources.getString(R.string.error))
        .setCancelable(false)
        .setMessage(resources.getString(R.string.error_otp_valid))
        .setNegativeButton(android.R.string.ok, null)
        .setIcon(R.drawable.ic_also_read_fire)
        .show()
    }
  }

  private fun signOut() {
    firebaseAuth?.signOut()
  }

  /**
   * Any length other than otpLength, including empty, sets the error on the input layout and
   * returns false; a valid code clears the error.
   */
  private fun validateOtp(otp: String): Boolean {
    if (otp.isNotEmpty() && otp.length == otpLength) {
      phoneLayout.isErrorEnabled = false
    } else {
      phoneLayout.isErrorEnabled = true
      phoneLayout.error = resources.getString(R.string.error_otp_valid)
      return false
    }

    return true
  }

  private fun onVerifyOtp() {
    val code = phoneInput.text.toString()
    if (validateOtp(code)) {
      // Pairs the typed code with the current verification id; a code sent before a resend will
      // not match the newer id.
      val credential = PhoneAuthProvider.getCredential(verificationId, code)
      phoneCredential = credential;

      val pendingCredentials = phoneCredential
      if (pendingCredentials != null) {
        signInWithCredential(pendingCredentials)
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View?  {
    val rootView = inflateView(container!!, R.layout.verify_otp_fragment)
    progressBar = rootView.findViewById(R.id.verify_otp_fragment_progress_bar)
    verifyButton = rootView.findViewById(R.id.verify_otp_fragment_btn_verify)
    resendButton = rootView.findViewById(R.id.verify_otp_fragment_tv_resend_otp)
    backButton = rootView.findViewById(R.id.verify_otp_fragment_iv_back)
    phoneInput = rootView.findViewById(R.id.verify_otp_fragment_tet_phone_number)
    phoneLayout = rootView.findViewById(R.id.verify_otp_fragment_til_phone_number)
    mainContainer = rootView.findViewById(R.id.verify_otp_fragment_cl_main_container)
    scrollContainer = rootView.findViewById(R.id.verify_otp_fragment_sv_main_container)
    return rootView
  }

  override fun onDestroy() {
    // Ends any Firebase session still open when the fragment is destroyed, including one left by a
    // sign-in that never completed routing.
    signOut()
    super.onDestroy()
  }

  override fun onClick(view: View?) {
    // Handling is deferred through UiDispatcher rather than run inside the click callback; the
    // view may be null.
    UiDispatcher.instance.schedule(Runnable { handleClick(view) })
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // All four argument keys must be supplied by whoever creates the fragment; a missing one
    // throws here at the cast or !!.
    verificationId = arguments?.getString("PHONE_VERIFICATION_ID") as String
    resendToken = arguments?.getParcelable("RESEND_OTP_TOKEN")!!
    phoneNumber = arguments?.getString("SP_USER_PHONE_NUMBER") as String
    origin = arguments?.getString("IS_FROM")!!
    progressBar.hide()
    firebaseAuth = FirebaseAuth.getInstance()
    verifyButton.setOnClickListener(this)
    resendButton.setOnClickListener(this)
    backButton.setOnClickListener(this)
  }
}
