/*
 * Parses a JSON reply whose data holds a CsmConfig array and hands that array out through
 * getCsmConfig and getData. The array lives in the inner DataHolder, which copies each element on
 * set and on get, so callers never hold the stored CsmConfig objects. On a parse or mapping
 * failure, valueOf returns a response carrying one error instead of throwing.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.CsmConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseCsmConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseCsmConfigType.class);

    private DataHolder data;

    /**
     * Non-static inner class, so each DataHolder belongs to an enclosing response instance.
     */
    public class DataHolder {
        @JsonProperty("CsmConfig")
        private CsmConfig[] csmConfig;

        public void setCsmConfig(CsmConfig[] _CsmConfig) {
            // A null array leaves the field as it was; otherwise each element is copied into a new
            // array of the same length.
            if (_CsmConfig != null) {
                csmConfig = new CsmConfig[_CsmConfig.length];
                for (int i = 0; i < _CsmConfig.length; i++) {
                    csmConfig[i] = new CsmConfig(_CsmConfig[i]);
                }
            }
        }

        public CsmConfig[] getCsmConfig() {
            // An unset array reads as empty rather than null; otherwise each call gets a new array
            // of new copies, e.g. two stored configs give a fresh two-element array.
            if (csmConfig == null) {
                return new CsmConfig[0];
            }
            CsmConfig[] _csmConfig = new CsmConfig[csmConfig.length];
            for (int i = 0; i < csmConfig.length; i++) {
                _csmConfig[i] = new CsmConfig(csmConfig[i]);
            }
            return _csmConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // The base check runs first, so a null response stops there before getClass is called; the
        // exact class comparison rejects subclasses of this type.
        return GcsResponse.checkGcsResponse(response)
                && response.getClass() == GcsResponseCsmConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseCsmConfigType valueOf(String json) {
        GcsResponseCsmConfigType response;
        try {
            // JsonProcessingException is an IOException, so malformed JSON and mapping errors both
            // land in the catch block.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseCsmConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseCsmConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public CsmConfig[] getCsmConfig() {
        // data is null when nothing set it, including in the fallback response built after a parse
        // failure, so callers always get an array.
        if (data == null) {
            return new CsmConfig[0];
        }
        return data.getCsmConfig();
    }

    @Override
    public Object getData() {
        // Exposes the copied array, so getData does not return null for this type.
        return getCsmConfig();
    }

}
