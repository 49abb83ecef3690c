package com.miravex.devicecommons.gcs.exchange;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response that keeps the data field as JSON text instead of a typed model.
 */
public class GcsResponseStringType extends GcsResponse {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponseStringType.class);

    /**
     * The custom deserializer turns any JSON value found here into its text form.
     */
    @JsonDeserialize(using = GcsDataStringDeserializer.class)
    private String data;

    public GcsResponseStringType() {
    }

    public GcsResponseStringType(String response) {
        super();
        this.data = response;
    }

    /**
     * Check valid server response
     *
     * @param response server response
     * @return true is valid response
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // Only this exact class passes; a subclass instance fails even when it has no errors.
        return GcsResponse.checkGcsResponse(response)
                && response.getClass() == GcsResponseStringType.class;
    }

    /**
     * Create response from JSON
     *
     * @param json
     * @return response deserialized
     */
    public static GcsResponseStringType valueOf(String json) {
        GcsResponseStringType response;
        try {
            response = OBJECT_MAPPER.readValue(json, GcsResponseStringType.class);
        } catch (IOException e) {
            String errorMessage = "ERROR - cannot parse: " + json;
            LOGGER.error(errorMessage, e);
            // Unlike the typed responses, a parse failure also puts the error message, including
            // the input, into data.
            response = new GcsResponseStringType(errorMessage);
            response.setErrors(new GcsErrors(Collections.singletonList(new GcsError(errorMessage))));
        }
        return response;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
