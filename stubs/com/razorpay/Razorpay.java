// Stand-in for the Razorpay custom-UI SDK, which no registry serves: only the members this app calls.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Razorpay's custom-UI payment client without the Razorpay gateway. Card numbers and payment
 * requests are checked locally; everything that needs the gateway fails: payment methods and VPA
 * checks report an error, and {@link #submit(JSONObject, PaymentResultListener)} always ends in
 * {@link PaymentResultListener#onPaymentError(int, String)}, so no payment is ever made. Answers
 * arrive on the main thread. No logo URLs are known, so logo lookups answer "".
 */
public class Razorpay extends BaseRazorpay {
    private static final String TAG = "Razorpay";
    private static final String UNAVAILABLE = "Payments are not available in this build.";
    private static final String[] REQUIRED_FIELDS = {"amount", "currency", "contact", "email", "method"};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private RazorpayWebViewClient webViewClient;

    public Razorpay(Activity activity, String key) {
    }

    public void getPaymentMethods(PaymentMethodsCallback callback) {
        mainHandler.post(() -> callback.onError(errorJson(UNAVAILABLE)));
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        if (webView != null && webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
    }

    public void setWebviewClient(RazorpayWebViewClient client) {
        this.webViewClient = client;
        if (webView != null) {
            webView.setWebViewClient(client);
        }
    }

    /**
     * Checks that the request names an amount, currency, contact, e-mail address and method.
     */
    public void validateFields(JSONObject request, ValidationListener listener) {
        for (String field : REQUIRED_FIELDS) {
            String value = request.optString(field, "").trim();
            boolean invalid = value.isEmpty() || ("email".equals(field) && !value.contains("@"));
            if (invalid) {
                Map<String, String> error = new HashMap<>();
                error.put("field", field);
                error.put("description", "Invalid or missing " + field);
                listener.onValidationError(error);
                return;
            }
        }
        listener.onValidationSuccess();
    }

    public void submit(JSONObject request, PaymentResultListener listener) {
        Log.i(TAG, "submit " + request.optString("method") + ": " + UNAVAILABLE);
        mainHandler.post(() -> listener.onPaymentError(Checkout.NETWORK_ERROR, errorJson(UNAVAILABLE)));
    }

    public void isValidVpa(String vpa, ValidateVpaCallback callback) {
        mainHandler.post(callback::onFailure);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getBankLogoUrl(String bankCode) {
        return "";
    }

    public String getWalletSqLogoUrl(String walletName) {
        return "";
    }

    /** Luhn check over a number of 12 to 19 digits. */
    public boolean isValidCardNumber(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * The network named by the card number's leading digits: "visa", "mastercard", "amex",
     * "diners", "rupay", "maestro" or "unknown".
     */
    public String getCardNetwork(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        int two = leading(digits, 2);
        int three = leading(digits, 3);
        int four = leading(digits, 4);
        int six = leading(digits, 6);
        if (digits.startsWith("4")) return "visa";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "mastercard";
        if (two == 34 || two == 37) return "amex";
        if ((three >= 300 && three <= 305) || two == 36 || two == 38 || two == 39) return "diners";
        if ((six >= 508500 && six <= 508999) || (six >= 606985 && six <= 607984)
                || (six >= 608001 && six <= 608500) || (six >= 652150 && six <= 653149)) return "rupay";
        boolean discover = four == 6011 || (three >= 644 && three <= 649) || two == 65;
        if (two == 50 || (two >= 56 && two <= 58) || (digits.startsWith("6") && !discover)) return "maestro";
        return "unknown";
    }

    private static int leading(String digits, int count) {
        return digits.length() >= count ? Integer.parseInt(digits.substring(0, count)) : -1;
    }

    /** How many digits a card of the network has: 15 for amex, 14 for diners, 16 otherwise. */
    public int getCardNetworkLength(String network) {
        if ("amex".equals(network)) return 15;
        if ("diners".equals(network)) return 14;
        return 16;
    }

    private static String errorJson(String description) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", "BAD_REQUEST_ERROR");
            error.put("description", description);
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            return description;
        }
    }
}
