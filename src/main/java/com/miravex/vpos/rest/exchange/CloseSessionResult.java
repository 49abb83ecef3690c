/*
 * Result of a close-session step returned as JSON, with the result code fixed by the constructor
 * chosen: no arguments gives ERROR, commands alone give CONTINUE, and the other two take the code
 * passed in. Transaction numbers, previous transaction status and an autoload flag are optional,
 * and NON_EMPTY leaves null or empty ones out of the JSON. When handed a TerminalProxyListener, it
 * passes on only the transaction numbers.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.miravex.vpos.trm.TrmCommands;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.Objects;

@JsonPropertyOrder({ "trmCommands", "resultCode", "transactionNumbers", "previousTransactionStatus", "autoloadApplied" })
@JsonInclude(value = Include.NON_EMPTY)
public class CloseSessionResult extends AbstractResult
{

    private List<Integer> transactionNumbers;

    private PreviousTransactionStatus previousTransactionStatus;

    // Boxed so an unset flag stays null and is omitted; both setters take a primitive, so once set
    // it can no longer be null.
    private Boolean autoloadApplied;

    public CloseSessionResult()
    {
        this.resultCode = ResultCode.ERROR;
    }

    // Commands given on their own always pair with CONTINUE; use the three-argument constructor to
    // send commands with another code.
    public CloseSessionResult(TrmCommands trmCommands)
    {
        this.resultCode = ResultCode.CONTINUE;
        this.trmCommands = trmCommands;
    }

    public CloseSessionResult(ResultCode resultCode)
    {
        this.resultCode = resultCode;
    }

    public CloseSessionResult(ResultCode resultCode, TrmCommands trmCommands, List<Integer> transactionNumbers)
    {
        this.resultCode = resultCode;
        this.trmCommands = trmCommands;
        this.transactionNumbers = transactionNumbers;
    }

    // Chainable form of setAutoloadApplied that returns this, for example new
    // CloseSessionResult(code, cmds, nums).withAutoloadApplied(true).
    public CloseSessionResult withAutoloadApplied(boolean autoloadApplied)
    {
        this.autoloadApplied = autoloadApplied;
        return this;
    }

    @Override
    public void notifyListener(TerminalProxyListener listener)
    {
        // A null listener or null list makes this a no-op, but an empty list is still passed to
        // the listener.
        if (listener != null && transactionNumbers != null)
            listener.onTransactionNumbers(transactionNumbers);
    }

    public List<Integer> getTransactionNumbers()
    {
        return transactionNumbers;
    }

    public void setPreviousTransactionStatus(PreviousTransactionStatus previousTransactionStatus)
    {
        this.previousTransactionStatus = previousTransactionStatus;
    }

    public PreviousTransactionStatus getPreviousTransactionStatus()
    {
        return previousTransactionStatus;
    }

    public void setAutoloadApplied(boolean autoloadApplied)
    {
        this.autoloadApplied = autoloadApplied;
    }

    public Boolean getAutoloadApplied()
    {
        return this.autoloadApplied;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares below.
        return super.hashCode(transactionNumbers, previousTransactionStatus, autoloadApplied);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = super.equals(obj);
        if (!equals)
            return false;
        else
        {
            CloseSessionResult other = (CloseSessionResult) obj;
            // For lists, deepEquals falls back to List.equals, which compares element by element.
            // The cast assumes super.equals has already rejected objects of other classes.
            return Objects.deepEquals(other.transactionNumbers, this.transactionNumbers)
                    && Objects.equals(other.previousTransactionStatus, this.previousTransactionStatus)
                    && Objects.equals(other.autoloadApplied, this.autoloadApplied);
        }
    }

}
