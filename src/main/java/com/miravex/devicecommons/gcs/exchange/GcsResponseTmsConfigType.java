/*
 * Converts a JSON reply whose data holds a TmsConfig array into a GcsResponse and exposes the
 * array through getTmsConfig and getData. The inner DataHolder keeps the array and copies each
 * element when it is set and when it is read, so callers never share the stored TmsConfig objects.
 * On a parse or mapping failure, valueOf returns a response with one error instead of throwing.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.TmsConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseTmsConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseTmsConfigType.class);

    private DataHolder data;

    /**
     * Non-static inner class, so every DataHolder is tied to an enclosing response instance.
     */
    public class DataHolder {
        @JsonProperty("TmsConfig")
        private TmsConfig[] tmsConfig;

        public void setTmsConfig(TmsConfig[] _TmsConfig) {
            // With null the stored array stays as it was; otherwise each element is copied into a
            // new array of the same length.
            if (_TmsConfig != null) {
                tmsConfig = new TmsConfig[_TmsConfig.length];
                for (int i = 0; i < _TmsConfig.length; i++) {
                    tmsConfig[i] = new TmsConfig(_TmsConfig[i]);
                }
            }
        }

        public TmsConfig[] getTmsConfig() {
            // An empty array replaces null when nothing is stored; otherwise each call returns new
            // copies, e.g. one stored config gives a fresh one-element array.
            if (tmsConfig == null) {
                return new TmsConfig[0];
            }
            TmsConfig[] _tmsConfig = new TmsConfig[tmsConfig.length];
            for (int i = 0; i < tmsConfig.length; i++) {
                _tmsConfig[i] = new TmsConfig(tmsConfig[i]);
            }
            return _tmsConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // Running the base check first keeps getClass from being called on null; the exact class
        // test fails for subclasses.
        return GcsResponse.checkGcsResponse(response) && response.getClass() == GcsResponseTmsConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseTmsConfigType valueOf(String json) {
        GcsResponseTmsConfigType response;
        try {
            // Jackson syntax and mapping errors are both IOExceptions, so either one reaches the
            // fallback.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseTmsConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseTmsConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public TmsConfig[] getTmsConfig() {
        // Unset data, as in the response built after a parse failure, yields an empty array.
        if (data == null) {
            return new TmsConfig[0];
        }
        return data.getTmsConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so getData is never null here.
        return getTmsConfig();
    }

}
