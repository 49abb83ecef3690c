/*
 * Error result returned as JSON, and every constructor sets resultCode to ERROR. An ErrorCode
 * supplies the numeric code, its message becomes the reason, and an optional detail message adds
 * specifics. When dispatched to a TerminalProxyListener it reports itself through onError.
 * toString serializes the object to JSON with NON_NULL inclusion.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonPropertyOrder({ "trmCommands", "resultCode", "errorCode", "detailMessage", "reason" })
@JsonInclude(value = Include.NON_NULL)
public class ErrorResult extends AbstractResult
{

    private static Logger log = LoggerFactory.getLogger(ErrorResult.class);

    String reason;

    // A primitive int, so it is 0 when no ErrorCode was given, and NON_NULL never drops it from
    // the JSON.
    int errorCode;

    String detailMessage;

    public ErrorResult()
    {
        this.resultCode = ResultCode.ERROR;
    }

    // Minimal constructor (ERROR code)
    public ErrorResult(ErrorCode errorCode)
    {
        this();
        // A null ErrorCode leaves reason null and errorCode 0, which gives a bare ERROR result.
        if (errorCode != null)
        {
            reason = errorCode.getErrorMessage();
            this.errorCode = errorCode.getErrorCode();
        }
    }

    // Standard constructor (ERROR code + detail message)
    public ErrorResult(ErrorCode errorCode, String detailMessage)
    {
        this(errorCode);
        this.detailMessage = detailMessage;
    }

    @Override
    public void notifyListener(TerminalProxyListener listener)
    {
        if (listener != null)
        {
            listener.onError(this);
        }
    }

    public String getDetailMessage()
    {
        return detailMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setDetailMessage(String detailMessage)
    {
        this.detailMessage = detailMessage;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String getReason()
    {
        return this.reason;
    }

    @Override
    public String toString()
    {
        String result = "";
        // Builds a fresh mapper on each call. If serialization fails, the error is logged and an
        // empty string is returned instead of throwing.
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(Include.NON_NULL);

        try
        {
            result = mapper.writeValueAsString(this);
        }
        catch (JsonProcessingException e)
        {
            log.error("Error converting ErrorResult toString! ", e);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Hashes resultCode and trmCommands along with this class's fields, the same set that
        // equals compares.
        return super.hashCode(trmCommands, resultCode, errorCode, detailMessage, reason);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = super.equals(obj);
        if (!equals)
            return false;
        else
        {
            ErrorResult other = (ErrorResult) obj;
            // The cast relies on super.equals having rejected any object that is not an
            // ErrorResult.
            return (other.resultCode == this.resultCode) && Objects.equals(other.trmCommands, this.trmCommands)
                    && other.errorCode == this.errorCode && Objects.equals(other.detailMessage, this.detailMessage)
                    && Objects.equals(other.reason, this.reason);
        }
    }

}
