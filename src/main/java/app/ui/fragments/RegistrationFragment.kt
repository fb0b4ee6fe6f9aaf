/*
 * Requests a phone verification code after first checking the number with the server through
 * loginWithMobile. requestOtp starts requestLogin, whose result decides, together with the IS_FROM
 * argument kept in source, whether to send a Firebase code or show a dialog leading to
 * registration or login instead. Firebase callbacks store verificationId and resendToken, swap the
 * request view for the OTP container, and hand an auto-verified credential to
 * signInWithCredential, which subclasses override. The pending server call is disposed in
 * onDestroyView.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import analytics.inflateView
import app.viewmodels.LoginViewModel
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.android.material.snackbar.Snackbar
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.wang.avi.AVLoadingIndicatorView
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

open class RegistrationFragment : BaseFragment() {

    var progressBar: AVLoadingIndicatorView? = null

    var phoneInputLayout: TextInputLayout? = null

    var mainContainer: ConstraintLayout? = null

    var requestOtpView: TextView? = null

    var otpContainer: ConstraintLayout? = null

    /**
     * Set true once verifyPhoneNumber has been called and false in the completed and failed
     * callbacks; onCodeSent leaves it true.
     */
    var verifying = false

    var verificationId: String? = null
    var resendToken: PhoneAuthProvider.ForceResendingToken? = null

    var source: String? = null

    var viewModel: LoginViewModel? = null

    private var loginDisposable: Disposable? = null

    /**
     * Logs the throwable from a failed loginWithMobile call without touching the UI.
     */
    private object VerifyErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            logdExt("error from verify phone number " + error);
        }

    }

    /**
     * The value returned by the chained call is kept in loginDisposable, and the lint check on
     * unused results is silenced.
     */
    @SuppressLint("CheckResult")
    private fun requestLogin(contactNumber: String) {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the dialogs and views below are touched only there.
        loginDisposable = viewModel?.loginWithMobile(contactNumber)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                { model: LoginModel ->
                    progressBar?.hide()
                    // For the forgot-password flow status "1", ignoring case, lets the number
                    // proceed to a code; for any other source the code is sent only on status "0".
                    // E.g. source "FORGOT_PASSWORD_SCREEN" with status "0" shows the registration
                    // dialog, while a null source with status "0" sends the code.
                    if (source.equals("FORGOT_PASSWORD_SCREEN")) {
                        if (model.status.equals("1", true)) {
                            // The number is kept without a plus; verifyPhoneNumber receives it
                            // with one prepended.
                            sendVerificationCode("+$contactNumber");
                        } else {
                            // A refused number gets an alert whose positive button opens
                            // RegistrationFragment2 with an IS_FROM argument.
                            AlertDialog.Builder(context)
                                .setTitle(resources.getString(R.string.error))
                                .setCancelable(false)
                                .setMessage(model.msg)
                                .setPositiveButton(R.string.register) { _, _ ->
                                    val fragment = RegistrationFragment2()
                                    val bundle = Bundle()
                                    if (source.equals("SCRACTH_CARD_SCREEN")) {
                                        bundle.putString("IS_FROM", "SCRACTH_CARD_SCREEN")
                                    } else {
                                        bundle.putString("IS_FROM", "login_screen")
                                    }
                                    fragment.arguments = bundle
                                    callback?.openFragment(fragment, null, "slide_right")

                                }
                                .setNegativeButton(android.R.string.cancel, null)
                                .setIcon(R.drawable.ic_also_read_fire)
                                .show()
                        }
                    } else{
                        if (model.status.equals("0", true)) {
                            sendVerificationCode("+$contactNumber");
                        } else {
                            // For other sources a refused number gets an alert whose OK opens the
                            // login screen from LoginFragment2.
                            AlertDialog.Builder(context)
                                .setTitle(resources.getString(R.string.error))
                                .setCancelable(false)
                                .setMessage(model.msg)
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                    callback?.openFragment(
                                        LoginFragment2().newInstance(false),
                                        null,
                                        "slide_left"
                                    );
                                }
                                .setNegativeButton(android.R.string.cancel, null)
                                .setIcon(R.drawable.ic_also_read_fire)
                                .show()
                        }
                    }
                },{ e ->
                    VerifyErrorLogger(e)
                    // Errors are logged, hide progress and show a generic error snackbar when the
                    // container is bound.
                    progressBar?.hide()
                    mainContainer?.let {
                        Snackbar.make(it, R.string.error, Snackbar.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Disposing first stops a late result from touching views that are being destroyed.
     */
    override fun onDestroyView() {
        loginDisposable?.dispose()
        loginDisposable = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // source is null when no IS_FROM argument is given; the null-safe equals calls treat that
        // as neither listed source.
        source = getArguments()?.getString("IS_FROM");
        viewModel = ViewModelProviders.of(this@RegistrationFragment).get(LoginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = container!!.inflateView(R.layout.registration_fragment);
        progressBar = rootView?.findViewById<AVLoadingIndicatorView?>(R.id.registration_fragment_progress_bar);
        phoneInputLayout = rootView?.findViewById<TextInputLayout?>(R.id.registration_fragment_til_phone_number);
        mainContainer = rootView?.findViewById<ConstraintLayout?>(R.id.registration_fragment_cl_main_container);
        requestOtpView = rootView?.findViewById(R.id.registration_fragment_tv_request_otp);
        otpContainer = rootView?.findViewById(R.id.registration_fragment_otp_constraint);
        return rootView;
    }


    /**
     * Uses the PhoneAuthProvider overload with a 60-second timeout bound to the activity; the
     * callbacks below report the outcome.
     */
    private fun sendVerificationCode(number: String) {
        PhoneAuthProvider.getInstance()
            .verifyPhoneNumber(
                number,
                60L,
                TimeUnit.SECONDS,
                requireActivity(),
                object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    // The id and token are kept for building the credential and resending; the
                    // request view is hidden and the code entry shown.
                    override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                        this@RegistrationFragment.verificationId = verificationId;
                        resendToken = token;
                        progressBar?.hide()

                        requestOtpView?.visibility = View.INVISIBLE;
                        otpContainer?.visibility = View.VISIBLE;
                    }
                    // The credential from instant or auto-retrieved verification signs in as an
                    // entered code would.
                    override fun onVerificationCompleted(phoneCredentail: PhoneAuthCredential) {
                        verifying = false;
                        progressBar?.hide()
                        signInWithCredential(phoneCredentail)
                    }
                    override fun onVerificationFailed(firebaseException: FirebaseException) {
                        verifying = false;
                        progressBar?.hide()
                        // Invalid numbers are flagged on the input field and quota failures in a
                        // snackbar; other failures only hide progress.
                        if (firebaseException is FirebaseAuthInvalidCredentialsException) {
                            // Invalid request
                            phoneInputLayout?.setError("Invalid phone number.");
                        } else if (firebaseException is FirebaseTooManyRequestsException) {
                            // The SMS quota for the project has been exceeded
                            mainContainer?.let {
                                Snackbar.make(it, "Quota exceeded.", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                })

        // Marks a request as outstanding; onVerificationCompleted and onVerificationFailed clear
        // it.
        verifying = true;
    }

    /**
     * Signs in with a verified credential; the screens that sign in with a phone number override it.
     */
    protected open fun signInWithCredential(phoneCredential: PhoneAuthCredential) {}

    /**
     * progressBar.show runs after the subscription; when called on the main thread, the
     * main-thread result is queued until this returns, so hide cannot run before show. Exceptions
     * are only printed.
     */
    fun requestOtp(phoneNumber : String)
    {
        try {
            requestLogin(phoneNumber)
            progressBar?.show()
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }
}
