/*
 * Turns a JSON reply whose data carries a KmsConfig array into a GcsResponse, exposing the array
 * via getKmsConfig and getData. The inner DataHolder holds the array and copies each element on
 * set and on get, so callers never share the stored KmsConfig objects. A parse or mapping failure
 * makes valueOf return a response with one error instead of throwing.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.KmsConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseKmsConfigType extends GcsResponse {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseKmsConfigType.class);


    private DataHolder data;

    /**
     * Being non-static, each DataHolder is bound to its enclosing response instance.
     */
    public class DataHolder {
        @JsonProperty("KmsConfig")
        private KmsConfig[] kmsConfig;

        public void setKmsConfig(KmsConfig[] _KmsConfig) {
            // null leaves the field unchanged; otherwise each element is copied into a new array
            // of the same length.
            if (_KmsConfig != null) {
                kmsConfig = new KmsConfig[_KmsConfig.length];
                for (int i = 0; i < _KmsConfig.length; i++) {
                    kmsConfig[i] = new KmsConfig(_KmsConfig[i]);
                }
            }
        }

        public KmsConfig[] getKmsConfig() {
            // No stored array means an empty result; otherwise each call returns fresh copies,
            // e.g. two stored configs give a new two-element array.
            if (kmsConfig == null) {
                return new KmsConfig[0];
            }
            KmsConfig[] _kmsConfig = new KmsConfig[kmsConfig.length];
            for (int i = 0; i < kmsConfig.length; i++) {
                _kmsConfig[i] = new KmsConfig(kmsConfig[i]);
            }
            return _kmsConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // The base check runs first, so null fails before getClass is called; the exact class
        // comparison excludes subclasses.
        return GcsResponse.checkGcsResponse(response)
                && response.getClass() == GcsResponseKmsConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseKmsConfigType valueOf(String json) {
        GcsResponseKmsConfigType response;
        try {
            // Jackson reports both bad syntax and mapping problems as IOException subclasses, so
            // both go to the catch.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseKmsConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseKmsConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public KmsConfig[] getKmsConfig() {
        // data is null until set, as in the fallback response after a parse failure, and then an
        // empty array is returned.
        if (data == null) {
            return new KmsConfig[0];
        }
        return data.getKmsConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so getData is never null for this type.
        return getKmsConfig();
    }

}
