// Stand-in for Google Play Billing, which no registry serves: only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A billing client with no Play Billing service behind it: every call answers
 * {@link BillingResponseCode#BILLING_UNAVAILABLE} (or {@link BillingResponseCode#ITEM_UNAVAILABLE}
 * for product queries) with empty lists, so nothing is ever purchased. Answers arrive on the main
 * thread, as the real client delivers them.
 */
public final class BillingClient {
    private static final String TAG = "BillingClient";
    private static final String UNAVAILABLE_MESSAGE = "Google Play Billing is not available in this build.";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "startConnection: " + UNAVAILABLE_MESSAGE);
        mainHandler.post(() -> listener.onBillingSetupFinished(unavailable()));
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<String> productIds = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            productIds.add(product.getProductId());
        }
        Log.i(TAG, "queryProductDetailsAsync " + productIds + ": no products available");
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, UNAVAILABLE_MESSAGE);
        mainHandler.post(() -> listener.onProductDetailsResponse(result, Collections.emptyList()));
    }

    /**
     * Starts no purchase. The result is returned and also handed to the purchases listener, which
     * is where the app waits for the outcome of a flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = unavailable();
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        return result;
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        Log.i(TAG, "queryPurchaseHistoryAsync " + params.getProductType() + ": no purchases");
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(unavailable(), Collections.emptyList()));
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
