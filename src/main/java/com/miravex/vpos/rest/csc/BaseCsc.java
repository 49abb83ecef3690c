/*
 * Common base whose toString renders the subclass as JSON through Jackson, leaving out null
 * fields.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for CSC structures, which share a common toString
 * that converts them to JSON.
 */
public abstract class BaseCsc {
    private static Logger log = LoggerFactory.getLogger(BaseCsc.class);

    @Override
    public  String toString() {
        // A new mapper is built on every call, so no mapper state is shared between calls.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String rv = "";
        try {
            rv = mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            log.error("Error converting BaseCsc toString! ", e);
        }
        return rv;
    }

}
