/*
 * Base for parsed service responses: it keeps the error list that every typed response shares and
 * exposes it through graphql-java's ExecutionResult, while each subclass holds its own data and
 * supplies getData. Errors are copied on the way in and out, so the stored GcsErrors object itself
 * is never taken from or handed to a caller. The static checkGcsResponse is the common validity
 * test that each subclass check runs before its class test, and buildGcsErrorResponse writes an
 * error reply as JSON text.
 */
package com.miravex.devicecommons.gcs.exchange;

import com.miravex.devicecommons.gcs.exchange.error.GcsError;
import com.miravex.devicecommons.gcs.exchange.error.GcsErrors;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;

import graphql.ExecutionResult;
import graphql.GraphQLError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GcsResponse implements ExecutionResult {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(GcsResponse.class);

    /**
     * One mapper is shared by every subclass's valueOf; an ObjectMapper may serve many threads at
     * once as long as its configuration is not changed after setup.
     */
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Stays null until setErrors runs; getErrors then reports an empty list, which
     * checkGcsResponse treats as success.
     */
    private GcsErrors errors;

    /**
     * Check that a server response exists and carries no errors
     *
     * @param response server response
     * @return true if the response is present and has no errors
     */
    public static boolean checkGcsResponse(GcsResponse response) {
        // getErrors as written here always returns a list, so this branch is taken for a null
        // response; the null-list test matters only if a subclass overrides getErrors.
        if (response == null || response.getErrors() == null) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("GCS response is null");
            }
            return false;
        } else if (response.getErrors().isEmpty()) {
            return true;
        } else {
            // Errors are logged as JSON; if that serialization fails, the exception is logged
            // instead and the method still returns false below.
            try {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("GCS error response: "
                            + new ObjectMapper().writeValueAsString(response.getErrors()));
                }
            } catch (JsonProcessingException e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("GcsResponse.checkGcsRespoinse - JSON parse exception", e);
                }
            }
        }
        return false;
    }

    public static String buildGcsErrorResponse(final String errorMessage) {
        // escape the message so it cannot break out of the JSON string
        String escapedMessage = errorMessage == null
                ? null
                : new String(JsonStringEncoder.getInstance().quoteAsString(errorMessage));
        StringBuilder responseBuilder = new StringBuilder();
        responseBuilder.append("{");
        responseBuilder.append("\"errors\":");
        responseBuilder.append("[{\"message\":\"");
        // Worked case: message a"b becomes a\"b, giving
        // {"errors":[{"message":"a\"b"}],"data":null}; a null message is appended as the letters
        // null inside the quotes.
        responseBuilder.append(escapedMessage);
        responseBuilder.append("\"}],");
        responseBuilder.append("\"data\":null");
        responseBuilder.append("}");
        return responseBuilder.toString();
    }

    @Override
    public List<GraphQLError> getErrors() {
        List<GraphQLError> errorList = new ArrayList<GraphQLError>();
        if (errors != null) {
            for (GcsError error : errors) {
                // Each stored error is rebuilt through the GcsError copy constructor into a fresh
                // list, so adding to or removing from the returned list leaves this response
                // unchanged.
                errorList.add(new GcsError(error));
            }
        }
        return errorList;
    }

    public GcsErrors getGcsErrors() {
        // Returns a new GcsErrors built from the stored one, not the stored object itself.
        return new GcsErrors(errors);
    }

    public void setErrors(GcsErrors errors) {
        // Keeps its own GcsErrors built from the argument, so the caller's object is not the one
        // stored here.
        this.errors = new GcsErrors(errors);
    }

}
