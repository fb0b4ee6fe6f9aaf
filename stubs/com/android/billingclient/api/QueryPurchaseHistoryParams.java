// Stand-in for Google Play Billing, which no registry serves: only the members this app calls.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    /**
     * This stub's client only logs this type; the real client queries purchase history of it.
     */
    private final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set.");
            }
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
