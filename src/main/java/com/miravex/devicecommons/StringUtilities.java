/*
 * Serialises any object to JSON with Jackson, and falls back to an empty string on failure.
 */
package com.miravex.devicecommons;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtilities {

    private static final Logger LOG = LoggerFactory.getLogger(StringUtilities.class);

    private StringUtilities() {
    }

    /**
     * The object as JSON from a plain mapper, or "" when it cannot be written.
     */
    public static String toJSONString(Object object) {
        String res = "";
        try {
            // A default ObjectMapper is made on each call, so no settings are shared; a null
            // object gives the text null.
            res = new ObjectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            LOG.error("Error converting " + object.getClass().getSimpleName() + " toString: ", e);
        }
        return res;
    }
}
