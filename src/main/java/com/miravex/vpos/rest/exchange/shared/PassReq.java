/*
 * Models a pass request carrying a fare product, transaction and terminal attributes, an amount
 * and origin and destination values on top of the base fields. isValid requires fareProductId and
 * trxAttributes, delegates to each attribute object's own isValid and copies its error message,
 * then runs the base range checks. equals and hashCode use the canEqual pattern and fold every
 * PassReq field in after the base ones.
 */
package com.miravex.vpos.rest.exchange.shared;

import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With NON_EMPTY, null fields are left out of JSON; location and operatorId from the base class
 * are placed between trxAttributes and trmAttributes.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({
        "fareProductId",
        "trxAttributes",
        "location",
        "operatorId",
        "trmAttributes",
        "amount",
        "productOrigin",
        "productDestination"
})
public class PassReq extends BaseCscRequest {
    private static Logger log = LoggerFactory.getLogger(PassReq.class);
    private Integer fareProductId;
    private ExtTransactionAttributes trxAttributes;
    private ExtTerminalAttributes trmAttributes;
    private Integer amount;
    private Integer productOrigin;
    private Integer productDestination;

    public PassReq() {
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setFareProductId(Integer fareProductId) {
        this.fareProductId = fareProductId;
    }

    public void setProductDestination(Integer productDestination) {
        this.productDestination = productDestination;
    }

    public void setProductOrigin(Integer productOrigin) {
        this.productOrigin = productOrigin;
    }

    public void setTrmAttributes(ExtTerminalAttributes trmAttributes) {
        this.trmAttributes = trmAttributes;
    }

    public void setTrxAttributes(ExtTransactionAttributes trxAttributes) {
        this.trxAttributes = trxAttributes;
    }


    // Lets a subclass refuse equality with a plain PassReq; equals asks the other object, so the
    // refusal takes effect from either side.
    protected boolean canEqual(Object other) {
        return other instanceof PassReq;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PassReq)) return false;
        PassReq other = (PassReq) o;
        if (!other.canEqual((Object) this)) return false;
        // super.equals then matches the runtime classes and the three base fields.
        if (!super.equals(o)) return false;
        // Each of the six fields is compared null-safely: two nulls match, a null and a value do
        // not.
        Integer this$fareProductId = this.getFareProductId();
        Integer other$fareProductId = other.getFareProductId();
        if (this$fareProductId == null ? other$fareProductId != null : !this$fareProductId.equals(other$fareProductId))
            return false;
        Object this$trxAttributes = this.getTrxAttributes();
        Object other$trxAttributes = other.getTrxAttributes();
        if (this$trxAttributes == null ? other$trxAttributes != null : !this$trxAttributes.equals(other$trxAttributes))
            return false;
        Object this$trmAttributes = this.getTrmAttributes();
        Object other$trmAttributes = other.getTrmAttributes();
        if (this$trmAttributes == null ? other$trmAttributes != null : !this$trmAttributes.equals(other$trmAttributes))
            return false;
        Object this$amount = this.getAmount();
        Object other$amount = other.getAmount();
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        Object this$productOrigin = this.getProductOrigin();
        Object other$productOrigin = other.getProductOrigin();
        if (this$productOrigin == null ? other$productOrigin != null : !this$productOrigin.equals(other$productOrigin))
            return false;
        Integer this$productDestination = this.getProductDestination();
        Integer other$productDestination = other.getProductDestination();
        return this$productDestination == null ? other$productDestination == null : this$productDestination.equals(other$productDestination);
    }

    @Override
    public int hashCode() {
        // Starts from the base hash of location, operatorId and sessionId and folds each field in
        // as result*59 plus its hash, using 43 for null; for base hash h and a null fareProductId
        // the first step gives h*59+43.
        int result = super.hashCode();
        Integer $fareProductId = this.getFareProductId();
        result = result * 59 + ($fareProductId == null ? 43 : $fareProductId.hashCode());
        Object $trxAttributes = this.getTrxAttributes();
        result = result * 59 + ($trxAttributes == null ? 43 : $trxAttributes.hashCode());
        Object $trmAttributes = this.getTrmAttributes();
        result = result * 59 + ($trmAttributes == null ? 43 : $trmAttributes.hashCode());
        Object $amount = this.getAmount();
        result = result * 59 + ($amount == null ? 43 : $amount.hashCode());
        Object $productOrigin = this.getProductOrigin();
        result = result * 59 + ($productOrigin == null ? 43 : $productOrigin.hashCode());
        Integer $productDestination = this.getProductDestination();
        result = result * 59 + ($productDestination == null ? 43 : $productDestination.hashCode());
        return result;
    }

    public Integer getFareProductId() {
        return this.fareProductId;
    }

    public ExtTransactionAttributes getTrxAttributes() {
        return this.trxAttributes;
    }

    public ExtTerminalAttributes getTrmAttributes() {
        return this.trmAttributes;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public Integer getProductOrigin() {
        return this.productOrigin;
    }

    public Integer getProductDestination() {
        return this.productDestination;
    }

    @Override
    @JsonIgnore
    public boolean isValid() {
        // Checks run in order and the first failure sets errorMessage: a missing fareProductId, a
        // missing trxAttributes, then trxAttributes' own validation.
        if (fareProductId == null) {
            errorMessage = "fareProductId is null";
            return false;
        }
        if (trxAttributes == null) {
            errorMessage = "trxAttributes is null";
            return false;
        }
        if (!trxAttributes.isValid()) {
            errorMessage = trxAttributes.getErrorMessage();
            return false;
        }
        // trmAttributes is optional and validated only when present; amount, productOrigin and
        // productDestination are not checked here.
        if (null != trmAttributes && !trmAttributes.isValid()) {
            errorMessage = trmAttributes.getErrorMessage();
            return false;
        }
        // Reached only when every check above passed, so the base range checks decide the result
        // and any message.
        return super.isValid();
    }
}
