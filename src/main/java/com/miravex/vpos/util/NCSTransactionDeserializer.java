/*
 * Parses a JSON array into a list of WSCommonTransaction objects, turning any read failure into a
 * VposException with an internal error code.
 */
package com.miravex.vpos.util;

import com.miravex.persistencedatalibrary.nis.WSCommonTransaction;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for json deserialization to transactions
 */
public class NCSTransactionDeserializer {

    private NCSTransactionDeserializer() {
    }

    /**
     * Populates transactions from a JSON array
     *
     * @param request JSON array of transactions
     * @return List<WSCommonTransaction>
     */
    public static List<WSCommonTransaction> deserialize(String request) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // The array is wrapped with Arrays.asList, so the list has a fixed size: elements can
            // be replaced but not added or removed.
            return Arrays.asList(mapper.readValue(request, WSCommonTransaction[].class));
        } catch (IOException e) {
            // The parser's message is kept in the exception text, but the caught exception is not
            // passed to the constructor.
            throw new VposException(
                "Unable to populate transactions: " + e.getMessage(), ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }
    }
}
