/*
 * Reads a JSON reply whose data object carries a CsmRegionConfig array, and offers that array
 * through getCsmRegionConfig and getData. The inner DataHolder owns the array and copies each
 * element when it is set and again when it is read, so no caller ever touches the stored objects.
 * valueOf turns a parse or mapping failure into a response with one error instead of an exception,
 * and checkGcsResponse accepts only an error-free instance of exactly this class.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.CsmRegionConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseCsmRegionConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseCsmRegionConfigType.class);

    private DataHolder data;

    /**
     * Inner, non-static class: every DataHolder is tied to the response instance that encloses it.
     */
    public class DataHolder {
        @JsonProperty("CsmRegionConfig")
        private CsmRegionConfig[] csmRegionConfig;

        public void setCsmRegionConfig(CsmRegionConfig[] _CsmRegionConfig) {
            // Passing null keeps the current array; otherwise a new array of the same length is
            // filled with a copy of each element.
            if (_CsmRegionConfig != null) {
                csmRegionConfig = new CsmRegionConfig[_CsmRegionConfig.length];
                for (int i = 0; i < _CsmRegionConfig.length; i++) {
                    csmRegionConfig[i] =
                            new CsmRegionConfig(_CsmRegionConfig[i]);
                }
            }
        }

        public CsmRegionConfig[] getCsmRegionConfig() {
            // Returns an empty array when nothing was set, never null; otherwise each call builds
            // new copies, e.g. three stored entries yield a new three-element array.
            if (csmRegionConfig == null) {
                return new CsmRegionConfig[0];
            }
            CsmRegionConfig[] _csmRegionConfig =
                    new CsmRegionConfig[csmRegionConfig.length];
            for (int i = 0; i < csmRegionConfig.length; i++) {
                _csmRegionConfig[i] = new CsmRegionConfig(csmRegionConfig[i]);
            }
            return _csmRegionConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // Because && short-circuits, a null response is rejected by the base check before getClass
        // could be called on it; the == test turns away any subclass.
        return GcsResponse.checkGcsResponse(response) && response.getClass() == GcsResponseCsmRegionConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseCsmRegionConfigType valueOf(String json) {
        GcsResponseCsmRegionConfigType response;
        try {
            // Mapping and syntax failures both surface as IOException subclasses, so both take the
            // fallback below.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseCsmRegionConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseCsmRegionConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public CsmRegionConfig[] getCsmRegionConfig() {
        // A response whose data was never set, such as the one built after a parse failure, yields
        // an empty array.
        if (data == null) {
            return new CsmRegionConfig[0];
        }
        return data.getCsmRegionConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so the result of getData is never null here.
        return getCsmRegionConfig();
    }

}
