/*
 * Immutable record of one purchase: product id, time, token and quantity.
 */
package app.models

data class PurchaseItem(
    val productId: String,
    val purchaseTime: Long,
    val purchaseToken: String,
    val quantity: Int
)
