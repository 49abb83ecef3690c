package com.miravex.vpos.rest.exchange;

import com.miravex.devicecommons.StringUtilities;
import com.miravex.vpos.communication.IVPOSResult;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.miravex.vpos.trm.TrmCommands;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for VPOS results carrying a result code and TRM commands.
 * Subclasses notify a {@link TerminalProxyListener} about their specific content.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class AbstractResult implements IVPOSResult {

    private static Logger log = LoggerFactory.getLogger(AbstractResult.class);

    /**
     * The result code of this result.
     */
    protected ResultCode resultCode;

    /**
     * The contained TRM commands.
     */
    @JsonIgnore
    protected TrmCommands trmCommands;

    /**
     * Returns the contained TRM commands.
     *
     * @return the contained TRM commands
     */
    @Override
    public TrmCommands getTrmCommands() {
        return trmCommands;
    }

    /**
     * Sets the result code of this result.
     *
     * @param resultCode the result code
     */
    @Override
    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * Initializes the TRM commands from the given string; null or empty input is ignored.
     *
     * @param trmCommands the string to initialize from
     */
    @Override
    @JsonProperty("trmCommands")
    public void setTrmCommands(String trmCommands) {

        // Null or empty input keeps any previously set commands rather than clearing them.
        if (trmCommands != null && !trmCommands.isEmpty()) {
            this.trmCommands = TrmCommands.fromString(trmCommands);
        }
    }


    /**
     * Gets the TRM commands as byte array.
     * Will be called for JSON serialization.
     *
     * @return the TRM commands as byte array, or null if there are none
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("trmCommands")
    public byte[] getTrmCommandsAsByteArr() {
        // This getter and the String setter share the JSON name "trmCommands". The field itself is
        // JsonIgnore'd, so only these accessors carry the value. Jackson writes a byte[] as a
        // Base64 string.
        return trmCommands == null ? null : trmCommands.getBytes();
    }

    @Override
    public String toString() {
        return StringUtilities.toJSONString(this);
    }

    /**
     * Delegates to {@link Arrays#hashCode(Object[])}.
     *
     * @param objects additional values to be used for hash code generation
     * @return hash code
     */
    public int hashCode(Object... objects) {

        // The order is trmCommands, resultCode, then the subclass values in the order they were
        // passed, and changing it changes every hash. With no extra values this equals
        // Arrays.hashCode of {trmCommands, resultCode}.
        final List<Object> hashcodeElements = new ArrayList<>();
        hashcodeElements.add(trmCommands);
        hashcodeElements.add(resultCode);
        hashcodeElements.addAll(Arrays.asList(objects));
        return Arrays.hashCode(hashcodeElements.toArray());
    }

    @Override
    public int hashCode() {
        // The explicit empty array selects the varargs overload. A call with no arguments would
        // bind to this same method and recurse.
        return this.hashCode(new Object[0]);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class comparison means two different subclasses are never equal. It also lets
        // subclass equals methods cast safely once this returns true.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final AbstractResult test = (AbstractResult) obj;
        // resultCode is compared by identity, not with equals.
        return (
                test.resultCode == this.resultCode &&
                        (Objects.equals(test.trmCommands, this.trmCommands))
        );
    }

    /**
     * JsonIgnore keeps these derived flags out of the JSON, since they follow from resultCode
     * alone.
     */
    @JsonIgnore
    @Override
    public boolean isError() {
        return resultCode == ResultCode.ERROR;
    }

    @JsonIgnore
    @Override
    public boolean isContinue() {
        return resultCode == ResultCode.CONTINUE;
    }

    @JsonIgnore
    @Override
    public boolean isOk() {
        return resultCode == ResultCode.OK;
    }

    @Override
    public abstract void notifyListener(TerminalProxyListener listener);

}
