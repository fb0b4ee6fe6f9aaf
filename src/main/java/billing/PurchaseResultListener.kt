package billing

/**
 * Receives the result of a purchase flow and the purchases it returned.
 */
typealias PurchaseResultListener = com.android.billingclient.api.PurchasesUpdatedListener
