/*
 * Supplies the sessionId, location and operatorId shared by CSC request types, together with range
 * validation, equality and a JSON toString. isValid records the first failed check in the
 * protected errorMessage, and subclasses override it and finish by calling this version. The
 * varargs hashCode lets a subclass append its own values after the three base fields.
 */
package com.miravex.vpos.rest.exchange.shared;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseCscRequest {
    /**
     * -1 is the lowest accepted operatorId besides 0 to 255; location likewise accepts -1 or 0 to
     * 0xFFFF (65535).
     */
    public static final int OPERATOR_ID_MIN = -1;
    public static final int OPERATOR_ID_MAX = 255;
    private static Logger log = LoggerFactory.getLogger(BaseCscRequest.class);
    private static final Integer LOCATION_MIN = -1;
    private static final Integer LOCATION_MAX = 0xFFFF;
    private String sessionId;
    /**
     * Both default to -1, which lies inside the accepted ranges, so a request with neither set
     * passes isValid.
     */
    private Integer location = -1;
    private Integer operatorId = -1;
    protected String errorMessage;

    protected BaseCscRequest() {
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public Integer getLocation() {
        return location;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Hashes location, operatorId, sessionId and then the given attributes in order, via
     * Arrays.hashCode over one flattened array.
     */
    public int hashCode(Object... attributes) {
        List<Object> allAttributes = new ArrayList<>();
        allAttributes.add(location);
        allAttributes.add(operatorId);
        allAttributes.add(sessionId);

        allAttributes.addAll(Arrays.asList(attributes));

        return Arrays.hashCode(allAttributes.toArray());
    }

    @Override
    public int hashCode() {
        return hashCode(new Object[]{});
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // Comparing runtime classes means requests of two different subclasses are never equal,
        // even with matching base fields.
        if (o == null || o.getClass() != this.getClass())
            return false;

        BaseCscRequest req = (BaseCscRequest) o;
        return Objects.equals(req.location, location) &&
                Objects.equals(req.operatorId, operatorId) &&
                Objects.equals(req.sessionId, sessionId);
    }

    @Override
    public String toString() {
        String resultString = "";
        // A new ObjectMapper is built on each call; on a serialization error the error is logged
        // and an empty string is returned.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        try {
            resultString = mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            log.error("Error converting toString! ", e);
        }

        return resultString;
    }

    @JsonIgnore
    public boolean isValid() {
        // For example location 70000 exceeds 65535 and -2 is below -1, both giving "location is
        // invalid."; a null location skips the check.
        if (this.location != null && (this.location > LOCATION_MAX || this.location < LOCATION_MIN)) {
            errorMessage = "location is invalid.";
            return false;
        }
        if (this.operatorId != null && (this.operatorId > OPERATOR_ID_MAX || this.operatorId < OPERATOR_ID_MIN)) {
            errorMessage = "operatorId is invalid";
            return false;
        }
        return true;
    }

    @JsonIgnore
    public String getErrorMessage() {
        // Reruns isValid first so errorMessage is set from the current field values before it is
        // read.
        isValid();
        return errorMessage;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
