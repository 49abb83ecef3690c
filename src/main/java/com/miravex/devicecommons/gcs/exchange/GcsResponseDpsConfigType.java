/*
 * Converts a JSON reply whose data contains a DpsConfig array into a GcsResponse, exposing the
 * array through getDpsConfig and getData. The array is held by the inner DataHolder, which copies
 * each element when storing and when returning it, so callers never share the stored DpsConfig
 * objects. A parse or mapping failure in valueOf yields a response with one error rather than an
 * exception.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.DpsConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseDpsConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseDpsConfigType.class);

    private DataHolder data;

    /**
     * Non-static, so a DataHolder exists only inside an enclosing response instance.
     */
    public class DataHolder {
        @JsonProperty("DpsConfig")
        private DpsConfig[] dpsConfig;

        public void setDpsConfig(DpsConfig[] _DpsConfig) {
            // With null the field keeps its old value; otherwise every element is copied into a
            // new array of equal length.
            if (_DpsConfig != null) {
                dpsConfig = new DpsConfig[_DpsConfig.length];
                for (int i = 0; i < _DpsConfig.length; i++) {
                    dpsConfig[i] = new DpsConfig(_DpsConfig[i]);
                }
            }
        }

        public DpsConfig[] getDpsConfig() {
            // Nothing stored means an empty array; otherwise each call returns a new array of
            // copies, e.g. one stored config gives a fresh one-element array.
            if (dpsConfig == null) {
                return new DpsConfig[0];
            }
            DpsConfig[] _dpsConfig = new DpsConfig[dpsConfig.length];
            for (int i = 0; i < dpsConfig.length; i++) {
                _dpsConfig[i] = new DpsConfig(dpsConfig[i]);
            }
            return _dpsConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // The base test comes first so a null response fails before getClass runs; the exact class
        // match fails for any subclass.
        return GcsResponse.checkGcsResponse(response) && response.getClass() == GcsResponseDpsConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseDpsConfigType valueOf(String json) {
        GcsResponseDpsConfigType response;
        try {
            // Every Jackson parse or mapping exception is an IOException, so any of them reaches
            // the catch block.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseDpsConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseDpsConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public DpsConfig[] getDpsConfig() {
        // data stays null when never set, as in the fallback from a parse failure, and an empty
        // array is returned then.
        if (data == null) {
            return new DpsConfig[0];
        }
        return data.getDpsConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so getData is never null for this type.
        return getDpsConfig();
    }

}
