/*
 * Request body for a stored value transaction. It carries an amount, the transaction attributes,
 * which must be present, and terminal attributes, which are optional. Jackson writes it in a fixed
 * property order and leaves out empty values. isValid checks the fields of this class in a fixed
 * order and records the first failure in the inherited errorMessage; only when all of them pass
 * does it defer to the base request's own check. equals and hashCode combine the base class state
 * with the same three fields, so they stay consistent with each other.
 */
package com.miravex.vpos.rest.exchange.shared;

import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stored Value Transactions.<br>
 * Request carrying a stored value amount, the transaction attributes and optional terminal attributes.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"amount", "trxAttributes", "location", "operatorId",
    "trmAttributes"})
public class StoredValueReq extends BaseCscRequest {
    private static Logger log = LoggerFactory.getLogger( StoredValueReq.class );

    private Integer amount;
    private ExtTerminalAttributes trmAttributes;
    // @NotNull only takes effect when a Bean Validation validator runs; isValid checks for null on
    // its own as well.
    @NotNull
    private ExtTransactionAttributes trxAttributes;

    /**
     * Stored Value amount
     * @param amount the amount to set
     */
    public void setAmount( Integer amount )
    {
        this.amount = amount;
    }

    
    /**
     * Optional terminal attributes
     *  @param trmAttributes  the trmAttributes to set
     */
    public void setTrmAttributes( ExtTerminalAttributes trmAttributes )
    {
        this.trmAttributes = trmAttributes;
    }

    /**
     * Transaction Attributes
     *  @param trxAttributes  the  trxAttributes to set
     */
    public void setTrxAttributes( ExtTransactionAttributes trxAttributes )
    {
        this.trxAttributes = trxAttributes;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object o )
    {
        if( o == this )
        {
            return true;
        }
        if( !(o instanceof StoredValueReq) )
        {
            return false;
        }
        StoredValueReq other = (StoredValueReq) o;
        // Asking the other object whether it accepts this one lets a subclass that overrides
        // canEqual refuse equality with a plain StoredValueReq, which keeps equals symmetric.
        if( !other.canEqual( (Object) this ) )
        {
            return false;
        }
        // Base class fields are compared first, so two requests that differ there are unequal even
        // when amount and attributes match.
        if( !super.equals( o ) )
        {
            return false;
        }
        Integer this$amount = this.getAmount();
        Integer other$amount = other.getAmount();
        // The comparison is null-safe: two null amounts count as equal, while null against a value
        // is unequal.
        if( this$amount == null ? other$amount != null : !this$amount.equals( other$amount ) )
        {
            return false;
        }
        ExtTransactionAttributes this$trxAttributes = this.getTrxAttributes();
        ExtTransactionAttributes other$trxAttributes = other.getTrxAttributes();
        if( this$trxAttributes == null ? other$trxAttributes != null : !this$trxAttributes.equals( other$trxAttributes ) )
        {
            return false;
        }
        ExtTerminalAttributes this$trmAttributes = this.getTrmAttributes();
        ExtTerminalAttributes other$trmAttributes = other.getTrmAttributes();
        if( this$trmAttributes == null ? other$trmAttributes != null : !this$trmAttributes.equals( other$trmAttributes ) )
        {
            return false;
        }
        return true;
    }

    protected boolean canEqual( Object other )
    {
        return other instanceof StoredValueReq;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Each field is folded in as result * 59 + fieldHash, with 43 for null. If
        // super.hashCode() were 1, amount 5 and both attribute sets null, that gives 64, then
        // 3819, then 225364. These must be the same fields that equals compares.
        int PRIME = 59;
        int result = super.hashCode();
        Integer $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        ExtTransactionAttributes $trxAttributes = this.getTrxAttributes();
        result = result * PRIME + ($trxAttributes == null ? 43 : $trxAttributes.hashCode());
        ExtTerminalAttributes $trmAttributes = this.getTrmAttributes();
        result = result * PRIME + ($trmAttributes == null ? 43 : $trmAttributes.hashCode());
        return result;
    }

    /**
     * @return  the  amount
     */
    public Integer getAmount()
    {
        return amount;
    }

    /**
     * @return  the  trxAttributes
     */
    public ExtTransactionAttributes getTrxAttributes()
    {
        return trxAttributes;
    }

    /**
     * @return  the  trmAttributes
     */
    public ExtTerminalAttributes getTrmAttributes()
    {
        return trmAttributes;
    }

    /* (non-Javadoc)
     * @see com.miravex.vpos.rest.exchange.shared.BaseCscRequest#isValid()
     */
    @Override
    @JsonIgnore
    public boolean isValid()
    {
        // The checks stop at the first failure, so errorMessage names only one problem. Only null
        // is rejected for amount, so zero or negative values pass. @JsonIgnore on this method
        // keeps Jackson from writing it out as a "valid" property.
        if( amount == null )
        {
            errorMessage = "amount is null";
            return false;
        }
        else if( trxAttributes == null )
        {
            errorMessage = "trxAttributes is null";
            return false;
        }
        else if( !trxAttributes.isValid() )
        {
            errorMessage = trxAttributes.getErrorMessage();
            return false;
        }
        else if( ( trmAttributes != null ) && ( !trmAttributes.isValid() ) )
        {
            errorMessage = trmAttributes.getErrorMessage();
            return false;
        }
        // The base class checks run only after every field of this class has passed.
        return super.isValid();
    }
}
