/*
 * Reads a JSON reply whose data object holds a TdsAutoStartConfig array and provides that array
 * through getTdsAutoStartConfig and getData. The inner DataHolder owns the array, copying each
 * element when it is set and again on every read, so callers never hold the stored objects.
 * Instead of throwing, valueOf answers a parse or mapping failure with a response holding one
 * error, and checkGcsResponse accepts only an error-free instance of this exact class.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.TdsAutoStartConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseTdsAutoStartConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseTdsAutoStartConfigType.class);

    private DataHolder data;

    public class DataHolder {
        /**
         * Maps the data object's TdsAutoStartConfig key to this array, as in
         * {"data":{"TdsAutoStartConfig":[...]}}.
         */
        @JsonProperty("TdsAutoStartConfig")
        private TdsAutoStartConfig[] tdsAutoStartConfig;

        public void setTdsAutoStartConfig(TdsAutoStartConfig[] _TdsAutoStartConfig) {
            // Null keeps whatever was stored before; otherwise every element is copied into a new
            // array of matching length.
            if (_TdsAutoStartConfig != null) {
                tdsAutoStartConfig = new TdsAutoStartConfig[_TdsAutoStartConfig.length];
                for (int i = 0; i < _TdsAutoStartConfig.length; i++) {
                    tdsAutoStartConfig[i] = new TdsAutoStartConfig(_TdsAutoStartConfig[i]);
                }
            }
        }

        public TdsAutoStartConfig[] getTdsAutoStartConfig() {
            // Empty, not null, when nothing was set; otherwise each call makes new copies, e.g.
            // three stored entries give a fresh three-element array.
            if (tdsAutoStartConfig == null) {
                return new TdsAutoStartConfig[0];
            }
            TdsAutoStartConfig[] _tdsAutoStartConfig = new TdsAutoStartConfig[tdsAutoStartConfig.length];
            for (int i = 0; i < tdsAutoStartConfig.length; i++) {
                _tdsAutoStartConfig[i] = new TdsAutoStartConfig(tdsAutoStartConfig[i]);
            }
            return _tdsAutoStartConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // && stops at the base check for a null response, so getClass is never called on null; ==
        // excludes any subclass.
        return GcsResponse.checkGcsResponse(response) && response.getClass() == GcsResponseTdsAutoStartConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseTdsAutoStartConfigType valueOf(String json) {
        GcsResponseTdsAutoStartConfigType response;
        try {
            // Jackson's syntax and mapping exceptions both extend IOException, so either takes the
            // fallback path.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseTdsAutoStartConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseTdsAutoStartConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public TdsAutoStartConfig[] getTdsAutoStartConfig() {
        // Unset data, as in the response built after a parse failure, gives an empty array.
        if (data == null) {
            return new TdsAutoStartConfig[0];
        }
        return data.getTdsAutoStartConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so getData never yields null here.
        return getTdsAutoStartConfig();
    }

}
