// Stand-in for Google Play Billing: the request parameters of the same name.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final Builder builder;

    private SkuDetailsParams(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        List<String> skus;
        String type;

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build throws when the SKU list or type is
         * unset.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(this);
        }
    }
}
