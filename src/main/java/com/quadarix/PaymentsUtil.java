/*
 * Builds the JSON for Google Pay API version 2 requests from the lists and strings the bridge
 * module passes in. Both package entry points start from the same base object and card method. The
 * payment request then adds a tokenization specification chosen by the public key, plus
 * transaction info, merchant info and optional shipping fields. A JSONException becomes an empty
 * Optional, while other runtime exceptions reach the caller.
 */
package com.quadarix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains helper static methods for dealing with the Payments API.
 */
class PaymentsUtil {
    /**
     * Dividing by this exact power of ten always terminates, so divide needs no rounding context
     * and cannot throw ArithmeticException. Worked case: "12.345" becomes 12345000 micros, then
     * 12.345, and HALF_EVEN gives "12.34", while "12.355" gives "12.36".
     */
    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    /**
     * An object representing the <a
     * href="https://developers.google.com/pay/api/android/reference/object#PaymentDataRequest">PaymentDataRequest</a>
     */
    private static JSONObject getBaseRequest() throws JSONException {
        // Version 2.0, shared by the readiness and payment requests.
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * Network names are copied in list order without checks.
     */
    private static JSONArray getAllowedCardNetworks(List<String> supportedNetworks) {
        return new JSONArray(supportedNetworks);
    }

    /**
     * Falls back to PAN_ONLY only for a null or empty list; a list holding one empty string, as
     * the bridge produces from "", is used as is.
     */
    private static JSONArray getAllowedCardAuthMethods(List<String> supportedMethods) {
        if (supportedMethods != null && supportedMethods.size() > 0) {
            return new JSONArray(supportedMethods);
        }
        return new JSONArray(Constants.SUPPORTED_METHODS);
    }

    /**
     * Produces {"type":"CARD","parameters":{allowedAuthMethods, allowedCardNetworks}}. The
     * readiness request uses it unchanged, and getCardPaymentMethod adds the tokenization
     * specification to a fresh object built on each call.
     */
    private static JSONObject getBaseCardPaymentMethod(List<String> supportedNetworks, List<String> supportedMethods) throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        parameters.put("allowedAuthMethods", getAllowedCardAuthMethods(supportedMethods));
        parameters.put("allowedCardNetworks", getAllowedCardNetworks(supportedNetworks));

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Creates an instance of <a
     * href="https://developers.google.com/pay/api/android/reference/object#IsReadyToPayRequest">
     * IsReadyToPayRequest</a> using the above base configuration.
     *
     * @return JSON object used to construct an IsReadyToPayRequest.
     */
    static Optional<JSONObject> getIsReadyToPayRequest(List<String> supportedNetworks, List<String> supportedMethods) {
        // Readiness needs only the base object and a one-element allowedPaymentMethods array,
        // without tokenization or price data.
        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put(
                    "allowedPaymentMethods",
                    new JSONArray().put(getBaseCardPaymentMethod(supportedNetworks, supportedMethods)));
            return Optional.of(isReadyToPayRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }

    /**
     * Provides Google Pay API with a payment configuration.
     *
     * @return information about the requested payment method.
     */
    private static JSONObject getGatewayTokenizationSpecification(String GATEWAY, String GATEWAY_MERCHANT_ID) throws JSONException {
        // Uses anonymous subclasses whose initializer blocks call put. A whitespace-only gateway
        // or merchant id is replaced by a fixed default string, and a null one throws
        // NullPointerException from trim.
        return new JSONObject() {{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject() {{
                put("gateway", GATEWAY.trim().isEmpty() ? "example" : GATEWAY);
                put("gatewayMerchantId", GATEWAY_MERCHANT_ID.trim().isEmpty() ? "exampleGatewayMerchantId" : GATEWAY_MERCHANT_ID);
            }});
        }};
    }

    private static JSONObject getDirectTokenizationSpecification(String DIRECT_TOKENIZATION_PUBLIC_KEY) throws JSONException, RuntimeException {
        // Becomes the parameters object, holding protocolVersion ECv2 and the given public key.
        HashMap<String, String> parameters = new HashMap<String, String>() {{
            put("protocolVersion", "ECv2");
            put("publicKey", DIRECT_TOKENIZATION_PUBLIC_KEY);
        }};

        if (parameters.isEmpty()  || DIRECT_TOKENIZATION_PUBLIC_KEY.isEmpty()) {
            throw new RuntimeException("Missing protocol version and/or public key.");
        }

        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "DIRECT");
        tokenizationSpecification.put("parameters", new JSONObject(parameters));
        return tokenizationSpecification;
    }

    private static JSONObject getCardPaymentMethod(List<String> supportedNetworks,
                                                   List<String> supportedMethods,
                                                   String GATEWAY,
                                                   String GATEWAY_MERCHANT_ID,
                                                   String DIRECT_TOKENIZATION_PUBLIC_KEY)
            throws JSONException {

        JSONObject cardPaymentMethod = getBaseCardPaymentMethod(supportedNetworks, supportedMethods);
        // Chooses the tokenization type by the key alone. A blank or whitespace-only key selects
        // PAYMENT_GATEWAY with the gateway fields; any other key selects DIRECT, and the gateway
        // fields are not used.
        cardPaymentMethod.put(
                "tokenizationSpecification",
                DIRECT_TOKENIZATION_PUBLIC_KEY.trim().isEmpty() ?
                        getGatewayTokenizationSpecification(GATEWAY, GATEWAY_MERCHANT_ID) :
                        getDirectTokenizationSpecification(DIRECT_TOKENIZATION_PUBLIC_KEY)
        );

        return cardPaymentMethod;
    }

    /**
     * totalPrice is expected already formatted, such as "12.50", and is written as a string.
     */
    private static JSONObject getTransactionInfo(String totalPrice,
                                                 String totalPriceStatus,
                                                 String currencyCode) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", totalPrice);
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("currencyCode", currencyCode);
        return transactionInfo;
    }

    private static JSONObject getMerchantInfo(String merchantName) throws JSONException {
        return new JSONObject().put("merchantName", merchantName);
    }

    /**
     * Converts micros to a string format accepted by {@link PaymentsUtil#getPaymentDataRequest}.
     *
     */
    public static String microsToString(long micros) {
        // Divides by one million and keeps two decimals, rounding half-even: 12500000 gives
        // "12.50" and 990000 gives "0.99".
        return new BigDecimal(micros).divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString();
    }

    /**
     * Creates the JSON for a PaymentDataRequest for the requested payment.
     *
     */
    static Optional<JSONObject> getPaymentDataRequest(List<String> supportedNetworks,
                                                      List<String> supportedMethods,
                                                      Merchant merchant,
                                                      String totalPriceMicroCost,
                                                      String totalPriceLabel,
                                                      String currencyCode,
                                                      ShipingAddress shipingAddress) {
        // Only JSONException is caught; a non-numeric price, or a null merchant or shipping
        // object, throws out of this method to the caller.
        try {
            JSONObject paymentDataRequest = getBaseRequest();
            paymentDataRequest.put(
                    "allowedPaymentMethods",
                    new JSONArray().put(getCardPaymentMethod(
                            supportedNetworks,
                            supportedMethods,
                            merchant.getGateway(),
                            merchant.getGatewayMerchantId(),
                            merchant.getDirectTokenizationPublicKey())));
            // The price string is parsed as a decimal amount, scaled to micros and converted back:
            // "12.50" gives 12500000, then "12.50". Non-numeric text throws NumberFormatException,
            // which is not caught here.
            paymentDataRequest.put("transactionInfo",
                    getTransactionInfo(microsToString(Math.round(Double.parseDouble(totalPriceMicroCost) * 1000000d)), totalPriceLabel, currencyCode));
            // Merchant name is optional
            paymentDataRequest.put("merchantInfo", getMerchantInfo(merchant.getMerchantName()));

            // Shipping fields are added only when the address object reports that an address is
            // required; phoneNumberRequired and allowedCountryCodes then go inside
            // shippingAddressParameters.
            if(shipingAddress.isAddressRequired()) {
                paymentDataRequest.put("shippingAddressRequired", true);
                JSONObject parameterObj = new JSONObject();
                parameterObj.put("phoneNumberRequired", shipingAddress.isPhoneNumberRequired());
                parameterObj.put("allowedCountryCodes", new JSONArray(shipingAddress.getSupportedCountryCodes()));
                paymentDataRequest.put("shippingAddressParameters", parameterObj);
            }
            return Optional.of(paymentDataRequest);
        } catch (JSONException e) {
            return Optional.empty();
        }
    }
}
