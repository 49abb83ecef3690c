/*
 * Parses a JSON reply whose data contains a TdsConfig array and exposes it through getTdsConfig
 * and getData. The inner DataHolder stores the array and copies each element on set and on get, so
 * callers never share the stored TdsConfig objects. valueOf turns a parse or mapping failure into
 * a response with one error instead of an exception.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.model.TdsConfig;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GcsResponseTdsConfigType extends GcsResponse {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseTdsConfigType.class);

    private DataHolder data;

    public class DataHolder {
        /**
         * The field has the same name as its element type; Java reads TdsConfig after new as the
         * type and TdsConfig[i] as this field.
         */
        @JsonProperty("TdsConfig")
        private TdsConfig[] TdsConfig;

        public void setTdsConfig(TdsConfig[] _TdsConfig) {
            // A null array leaves the field as is; otherwise a same-length array of element copies
            // is stored.
            if (_TdsConfig != null) {
                TdsConfig = new TdsConfig[_TdsConfig.length];
                for (int i = 0; i < _TdsConfig.length; i++) {
                    TdsConfig[i] = new TdsConfig(_TdsConfig[i]);
                }
            }
        }

        public TdsConfig[] getTdsConfig() {
            // Nothing stored returns an empty array; otherwise each call builds fresh copies, e.g.
            // two stored configs give a new two-element array.
            if (this.TdsConfig == null) {
                return new TdsConfig[0];
            }
            TdsConfig[] _TdsConfig = new TdsConfig[this.TdsConfig.length];
            for (int i = 0; i < this.TdsConfig.length; i++) {
                _TdsConfig[i] = new TdsConfig(this.TdsConfig[i]);
            }
            return _TdsConfig;
        }
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // The base check comes first so null fails before getClass; the exact match rejects
        // subclasses.
        return GcsResponse.checkGcsResponse(response) && response.getClass() == GcsResponseTdsConfigType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseTdsConfigType valueOf(String json) {
        GcsResponseTdsConfigType response;
        try {
            // Any Jackson parse or mapping exception is an IOException and lands in the catch
            // block.
            response =
                    OBJECT_MAPPER.readValue(json, GcsResponseTdsConfigType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // A parse failure is logged with the whole input and yields a response with no data
            // and that message as its error.
            response = new GcsResponseTdsConfigType();
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    public TdsConfig[] getTdsConfig() {
        // data stays null when never set, including in the fallback after a parse failure, and an
        // empty array comes back.
        if (data == null) {
            return new TdsConfig[0];
        }
        return data.getTdsConfig();
    }

    @Override
    public Object getData() {
        // Returns the copied array, so getData is never null for this type.
        return getTdsConfig();
    }

}
