// Stand-in for Google Play Billing, which no registry serves: only the members this app calls.
package com.android.billingclient.api;

/**
 * A product offered through Play. The stand-in client never finds one, so the app only passes
 * this type along.
 */
public final class ProductDetails {
}
