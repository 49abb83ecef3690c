/*
 * Parses a JSON reply whose data holds a DpsRegionConfig array and makes that array available
 * through getDpsRegionConfig and getData. Storage sits in the inner DataHolder, which copies each
 * element both when the array is set and when it is read, so callers never see the stored objects.
 * When parsing or mapping fails, valueOf returns a response with a single error in place of
 * throwing, and checkGcsResponse accepts only an error-free instance of this exact class.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.DpsRegionConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseDpsRegionConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseDpsRegionConfigType.class);

    private DataHolder data;

    public class DataHolder {
        /**
         * The array is read from the data object's DpsRegionConfig key, as in
         * {"data":{"DpsRegionConfig":[...]}}.
         */
        @JsonProperty("DpsRegionConfig")
        private DpsRegionConfig[] dpsRegionConfig;

        public void setDpsRegionConfig(DpsRegionConfig[] _DpsRegionConfig) {
            // A null argument leaves the stored array untouched; otherwise a same-length array of
            // element copies replaces it.
            if (_DpsRegionConfig != null) {
                dpsRegionConfig = new DpsRegionConfig[_DpsRegionConfig.length];
                for (int i = 0; i < _DpsRegionConfig.length; i++) {
                    dpsRegionConfig[i] = new DpsRegionConfig(_DpsRegionConfig[i]);
                }
            }
        }

        public DpsRegionConfig[] getDpsRegionConfig() {
            // Gives an empty array when nothing is stored; otherwise each call produces new
            // copies, e.g. four stored entries give a new four-element array.
            if (dpsRegionConfig == null) {
                return new DpsRegionConfig[0];
            }
            DpsRegionConfig[] _dpsRegionConfig = new DpsRegionConfig[dpsRegionConfig.length];
            for (int i = 0; i < dpsRegionConfig.length; i++) {
                _dpsRegionConfig[i] = new DpsRegionConfig(dpsRegionConfig[i]);
            }
            return _dpsRegionConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // Short-circuit order matters: the base check rejects null before getClass is reached, and
        // == rejects subclasses.
        return GcsResponse.checkGcsResponse(response)
                && response.getClass() == GcsResponseDpsRegionConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseDpsRegionConfigType valueOf(String json) {
        GcsResponseDpsRegionConfigType response;
        try {
            // Syntax and mapping failures are both IOExceptions in Jackson, so both reach the
            // fallback.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseDpsRegionConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseDpsRegionConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public DpsRegionConfig[] getDpsRegionConfig() {
        // A never-set data, including in the response built after a parse failure, reads as an
        // empty array.
        if (data == null) {
            return new DpsRegionConfig[0];
        }
        return data.getDpsRegionConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so getData is never null here.
        return getDpsRegionConfig();
    }
}
