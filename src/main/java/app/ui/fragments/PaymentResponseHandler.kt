/*
 * Handles a payment-order JSON response for an ebook preview screen, branching on its integer
 * status. Status 1 stores the order id on EBookPreviewActivity and Base64-decodes auth_id into a
 * key. It then opens the payment option screen for the VikPay product type, or starts the billing
 * client for any other product type. Status 2 hides the progress bar and shows the response's msg
 * in an alert; any other status does nothing.
 */
package app.ui.fragments

import android.util.Base64
import android.view.View
import com.google.gson.JsonObject
import com.garvefen.vikatan.ui.main.activities.EBookPreviewActivity
import com.garvefen.vikatan.ui.main.models.ebook.Ebook
import java.nio.charset.StandardCharsets

class PaymentResponseHandler(
    private val productType: String,
    private val fragment: EbookPreviewFragment,
    private val amount: Int,
    private val currency: String,
    private val ebook: Ebook,
    private val extra: String
) : (JsonObject) -> Unit {

    override fun invoke(jsonResponse: JsonObject) {
        // A missing status member yields a null element here, and the asInt call then throws.
        when (jsonResponse["status"].asInt) {
            1 -> {
                val razorPayOrderId = jsonResponse["razorpay_order_id"].asString
                val orderId = jsonResponse["order_id"].asString
                EBookPreviewActivity.setOrderId(orderId)

                val customerId = jsonResponse["customer_id"].asString
                val authId = jsonResponse["auth_id"].asString
                // Base64.DEFAULT decoding; a malformed auth_id makes decode throw
                // IllegalArgumentException.
                val keyDecode = Base64.decode(authId, Base64.DEFAULT)

                // The decoded bytes are read as UTF-8, and surrounding whitespace is trimmed off
                // before the text is used as the key.
                val newKey = String(keyDecode, StandardCharsets.UTF_8).trim()

                if (productType == "VikPay") {
                    fragment.progressBar?.visibility = View.GONE
                    val fOrderId = EBookPreviewActivity.orderIdValue()
                    fragment.showPaymentOptionActivity(
                        newKey,
                        fOrderId,
                        razorPayOrderId,
                        customerId,
                        amount,
                        currency,
                        ebook.bookName!!,
                        extra
                    )
                } else {
                    fragment.initBillingClient()
                }
            }

            2 -> {
                fragment.progressBar?.visibility = View.GONE
                // toString() on a Gson JsonElement gives its JSON form, so a string msg keeps its
                // surrounding quotes in the alert.
                val msg = jsonResponse["msg"].toString()
                fragment.showMessageAlert(msg)
            }
        }


    }

}
