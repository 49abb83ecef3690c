/*
 * Common base for outbound response bodies, holding trmCommands and resultCode and supplying
 * equality, hashing and JSON text for them. Subclasses feed their extra fields into the varargs
 * hashCode(Object...), so the shared pair is hashed first. Each subclass shown calls super.equals
 * before comparing its own fields, which relies on the exact-class check here.
 */
package com.miravex.vpos.rest.exchangeV1;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.vpos.communication.ResultCode;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public abstract class AbstractResponse {

    private static Logger log = LoggerFactory.getLogger(AbstractResponse.class);
    protected String trmCommands;
    protected ResultCode resultCode;

    public String getTrmCommands() {
        return trmCommands;
    }

    /* Empty values are ignored */
    @JsonProperty(value = "trmCommands")
    public void setTrmCommands(String trmCommands) {
        // isNotEmpty rejects only null and the empty string, so whitespace-only commands are
        // stored; constructors that assign the field directly skip this check.
        if (StringUtils.isNotEmpty(trmCommands)) {
            this.trmCommands = trmCommands;
        }
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    @JsonProperty(value = "resultCode")
    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Renders the object through StringUtilities.toJSONString rather than a field-by-field
        // string.
        return StringUtilities.toJSONString(this);
    }

    /* Hash of the common state combined with the subclass state */
    public int hashCode(Object... objects) {
        // Example: hashCode(a, b) hashes the array [trmCommands, resultCode, a, b], while
        // hashCode() with no arguments hashes only the two shared fields; argument order changes
        // the result.
        List<Object> stateObjects = new ArrayList<>();
        stateObjects.add(trmCommands);
        stateObjects.add(resultCode);
        stateObjects.addAll(Arrays.asList(objects));
        return Arrays.hashCode(stateObjects.toArray());
    }

    @Override
    public int hashCode() {
        return hashCode(new Object[0]);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so subclasses can cast safely once this returns
        // true.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        AbstractResponse in = (AbstractResponse) obj;
        // resultCode is compared by reference while trmCommands uses null-safe equals.
        return in.resultCode == this.resultCode && Objects.equals(in.trmCommands, this.trmCommands);
    }
}
