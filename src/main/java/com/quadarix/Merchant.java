/*
 * Carries the gateway, gateway merchant id, direct tokenization public key and merchant name from
 * the bridge module to PaymentsUtil. Instances come only from MerchantBuilder, since the
 * constructor is private. There are no setters, so values stay as built.
 */
package com.quadarix;

/**
 * Class representing merchant information that can be used to complete the payment authorization.
 * Includes gateway, gatewayMerchantId, DirectTokenizationPublicKey, and also the general merchantName
 */
class Merchant {
    private String gateway;
    private String gatewayMerchantId;
    private String directTokenizationPublicKey;
    private String merchantName;

    private Merchant(String gateway, String gatewayMerchantId, String directTokenizationPublicKey, String merchantName) {
        this.gateway = gateway;
        this.gatewayMerchantId = gatewayMerchantId;
        this.directTokenizationPublicKey = directTokenizationPublicKey;
        this.merchantName = merchantName;
    }

    String getGateway() {
        return gateway;
    }

    String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    String getDirectTokenizationPublicKey() {
        return directTokenizationPublicKey;
    }

    String getMerchantName() {
        return merchantName;
    }

    /**
     * Unset fields stay null, and build does no checks. PaymentsUtil calls trim on the key, and on
     * the gateway and merchant id when the key is blank, so a null there throws
     * NullPointerException while the request is built.
     */
    static class MerchantBuilder {
        private String gateway;
        private String gatewayMerchantId;
        private String directTokenizationPublicKey;
        private String merchantName;

        MerchantBuilder setGateway(String gateway) {
            this.gateway = gateway;
            return this;
        }

        MerchantBuilder setGatewayMerchantId(String gatewayMerchantId) {
            this.gatewayMerchantId = gatewayMerchantId;
            return this;
        }

        MerchantBuilder setDirectTokenizationPublicKey(String publicKey) {
            this.directTokenizationPublicKey = publicKey;
            return this;
        }

        MerchantBuilder setMerchantName(String name) {
            this.merchantName = name;
            return this;
        }

        /**
         * Each call yields a new Merchant from the builder's current values, so one builder can
         * produce several.
         */
        Merchant build() {
            return new Merchant(gateway, gatewayMerchantId, directTokenizationPublicKey, merchantName);
        }
    }
}
