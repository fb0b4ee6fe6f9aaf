package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppUtils
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.ui.main.receiver.SMSBroadcastReceiver
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.JsonObject

class OtpFragment() : FragmentBase()  {

    private class SmsUploadSuccessListener : OnSuccessListener<Void> {
        override fun onSuccess(p0: Void?) {
            logdExt("SMS Receiever user content success")
        }
    }

    /**
     * The user type is taken from "segments" unless the result is "REQUIRE_LOGIN".
     * handleUserDetail runs whenever nothing throws.
     */
    private class UserTypeCallback : Function1<JsonObject?, Unit> {
        val detail : UserDetail?
        val otp : OtpFragment

        constructor(detail:UserDetail?, otp: OtpFragment) : super() {
            this.detail = detail
            this.otp = otp
        }

        override fun invoke(resp: JsonObject?) {
            try {
                // A null response throws here and is caught below, which hides progress and makes
                // bodyView clickable again.
                val equals =
                    resp!!.get("result").asString.equals("ALLOW_ACCESS")
                if (equals) {
                    val segments = resp.getAsJsonArray("segments")
                    if (segments?.size() != 0) {
                        detail?.setUserType(
                            AnalyticsTracker.getInstance()
                                .getSubscriptionCode(segments)
                        )
                        logdExt("===userType:" + AnalyticsTracker.getInstance()
                            .getSubscriptionCode(segments))
                    }
                } else if (!resp.get("result").asString
                        .equals("REQUIRE_LOGIN")
                ) {
                    val segments = resp.getAsJsonArray("segments")
                    if (segments?.size() != 0) {
                        detail?.setUserType(
                            AnalyticsTracker.getInstance()
                                .getSubscriptionCode(segments)
                        )
                        logdExt("===userType:" + AnalyticsTracker.getInstance()
                            .getSubscriptionCode(segments))
                    }
                }
                otp.handleUserDetail(detail)
            } catch (e:NullPointerException)
            {
                logdExt("error from  evolok Event Api info === " + e);
                otp.hideProgress()
                otp.bodyView?.setClickable(true)
            }
            catch (e:Exception)
            {
                logdExt("error from  evolok Event Api info === " + e);
                otp.hideProgress()
                 otp.bodyView?.setClickable(true)
            }
        }
    }

    /**
     * With status "1", only action "other_login" does any work. Any other status records a
     * failure, hides progress and shows msg if there is one.
     */
    private class LoginResultCallback : Function1<LoginModel?, Unit> {
        private class SessionTokenType : TypeToken<JsonObject?>()

        private val provider : String
        private val otp : OtpFragment

        constructor(provider:String, otp:OtpFragment) : super() {
            this.provider = provider
            this.otp = otp
        }
        override fun invoke(model: LoginModel?) {
            // A null model throws here.
            if(model!!.status == "1")
            {
                if(model.action == "other_login")
                {
                    // Every provider other than "google" is recorded as "facebook".
                    if(provider == "google")
                    {
                        otp.trackEvent( "login-status", "success", "gmail", false)
                    }
                    else
                    {
                        otp.trackEvent( "login-status", "success", "facebook", false);
                    }
                    logdExt("success")
                    // The TypeToken subclass keeps the generic type so it is still available when
                    // the data is parsed.
                    val sessionDetailTokenType = SessionTokenType().getType()
                    val sessionData: JsonObject = Gson().fromJson(model.data, sessionDetailTokenType)
                    // Only mainSession is checked for presence. secureSession and guid are read
                    // without a check.
                    if(sessionData.get("mainSession") != null) {
                        val mainSessionId = sessionData.get("mainSession").asJsonObject.get("sessionId").asString
                        val secureSessionId = sessionData.get("secureSession").asJsonObject.get("sessionId").asString
                        // store main and secure session id
                        AppUtils.putStringPref(otp.requireActivity(), "ev_ss", mainSessionId);
                        AppUtils.putStringPref(otp.requireActivity(), "ev_secure_ss", secureSessionId);
                        // The secure session id is appended at the end of the fixed prefix.
                        val evAe = "Evolok evolok.api.service=registration evolok.api.secureSessionId="+secureSessionId

                        val evGuid = sessionData.get("guid").asString

                        otp.requestUserInfo(
                            evGuid,
                            evAe
                        )
                    }
                }
            }
            else
            {
                otp.trackEvent("login-status", "failure", provider, false)
                otp.hideProgress()
                val msg = model.msg
                if(msg != null) {
                    Toast.makeText(otp.requireContext(), msg, Toast.LENGTH_LONG).show()
                }
            }
        }

    }


    private class ResponseTokenTypeA : TypeToken<JsonObject?>()
    private class ResponseTokenTypeB : TypeToken<JsonObject?>()
    private class ResponseTokenTypeC : TypeToken<JsonObject?>()


    /**
     * Errors passed here are dropped.
     */
    private class IgnoreErrorHandler : Function1<Throwable?, Unit> {


        override fun invoke(e: Throwable?) {
            // do nothing
        }

    }

    /**
     * Responses passed here are discarded.
     */
    private object EmptyResponseHandler : Function1<JsonObject?, Unit> {
        override fun invoke(responseModel: JsonObject?) {
            // do nothing
        }
    }

    private class OtpFillListener(private val otp: OtpFragment) : SMSBroadcastReceiver.OtpListener
        {
            override fun onOtpReceived(message: String?) {


                // A null or empty message is ignored.
                if (message.isNullOrEmpty()) {
                    return
                }

                    // Each box takes one character in order, so the message must hold at least six
                    // characters. trim turns a whitespace character into an empty box.
                    val otpArray: Array<Char> = message.toCharArray().toTypedArray()
                    otp.otpEdit1.setText(otpArray[0].toString().trim())
                    otp.otpEdit2.setText(otpArray[1].toString().trim())
                    otp.otpEdit3.setText(otpArray[2].toString().trim())
                    otp.otpEdit4.setText(otpArray[3].toString().trim())
                    otp.otpEdit5.setText(otpArray[4].toString().trim())
                    otp.otpEdit6.setText(otpArray[5].toString().trim())
        }

        override fun onTimeout() {
        }
    }


}
