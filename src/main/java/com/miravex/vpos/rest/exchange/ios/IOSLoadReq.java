/*
 * Carries a request to load stored value, passes or autoloads onto an existing vCard, plus any
 * APDU results iOS sends back. The apduResponses check belongs to IOSSecondCallValidationGroup, so
 * it is enforced only when IOSSessionIdBaseSequenceProvider puts that group in the sequence.
 * validate() checks svReq first, then each pass in list order, and throws a VposException with
 * ILLEGAL_ARGUMENT at the first problem found. It can then limit the request to a single product.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.clipper.ClipperAutoloadReq;
import com.miravex.vpos.rest.exchange.ios.validation.IOSSecondCallValidationGroup;
import com.miravex.vpos.rest.exchange.ios.validation.IOSSessionIdBaseSequenceProvider;
import com.miravex.vpos.rest.exchange.ios.validation.ValidIOSLoadReq;
import com.miravex.vpos.rest.exchange.shared.PassReq;
import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.group.GroupSequenceProvider;

/**
 * Represents an iOS request to load product (Stored Value or Pass).
 *
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ToString
@ValidIOSLoadReq
@GroupSequenceProvider(IOSSessionIdBaseSequenceProvider.class)
public class IOSLoadReq extends IOSExistingVCardReqBase {

    /**
     * Stored Value Request.
     */
    private StoredValueReq svReq;

    /**
     * Pass request details. Optional, can be null or empty.
     */
    private List<PassReq> passReqs;

    /**
     * Autoload request details. Optional, can be null or empty.
     */
    private List<ClipperAutoloadReq> autoloadReqs;

    /**
     * The list of APDU command results (required on the second call)
     */
    @NotEmpty(groups = IOSSecondCallValidationGroup.class)
    @Valid
    private List<IOSApduResponse> apduResponses;

    /**
     * Whether auto-close is requested for this load.
     */
    private boolean autoCloseFlag;

    /**
     * Validates the request from the user. If oneProductOnly is set, at most one product load
     * (stored value or pass) is allowed.
     */
    @JsonIgnore
    public void validate(boolean oneProductOnly) {

        // Shared by the stored value and pass checks; it is still null when the pass loop starts,
        // because a non-null value always throws first.
        String errorMessage = null;

        if (svReq != null) {
            if (svReq.getAmount() == null) {
                errorMessage = "amount is missing";
            } else if (svReq.getTrxAttributes() == null) {
                errorMessage = "trxAttributes is missing";
            } else if (!svReq.isValid()) {
                // trxAttributes is known to be non-null here, so when svReq gives no message of
                // its own, the attributes' message is used instead.
                if (StringUtils.isNotEmpty(svReq.getErrorMessage())) {
                    errorMessage = svReq.getErrorMessage();
                } else {
                    errorMessage = svReq.getTrxAttributes().getErrorMessage();
                }
            }

            if (errorMessage != null) {
                throw new VposException(
                        "Input IOSLoadReq.storeValueReq was invalid: " + errorMessage,
                        ErrorCode.ILLEGAL_ARGUMENT);
            }
        }

        if (passReqs != null && passReqs.size() > 0) {
            int index = 0;

            // The loop stops at the first bad element, and errorMessage is never set unless it
            // throws, so it needs no reset between passes.
            for (PassReq passReq : passReqs) {

                String prefix = "passReqs[" + index + "]: ";

                if (passReq == null) {
                    errorMessage = "pass request is null";
                } else if (passReq.getFareProductId() == null) {
                    errorMessage = "fareProductId is missing";
                } else if (passReq.getTrxAttributes() == null) {
                    errorMessage = "trxAttributes is missing";
                } else if (!passReq.isValid()) {
                    if (StringUtils.isNotEmpty(passReq.getErrorMessage())) {
                        errorMessage = passReq.getErrorMessage();
                    } else {
                        // This fallback is reached only after the null trxAttributes branch above
                        // has been ruled out.
                        errorMessage = passReq.getTrxAttributes().getErrorMessage();
                    }
                }

                if (errorMessage != null) {
                    // Adds the element's position to the message, so a third pass without a
                    // product gives "passReqs[2]: fareProductId is missing".
                    errorMessage = prefix + errorMessage;
                    throw new VposException(
                            "Input IOSLoadReq.PassReq was invalid: " + errorMessage,
                            ErrorCode.ILLEGAL_ARGUMENT);
                }

                index++;
            }
        }

        // Counts svReq as one and each pass list entry as one, but not autoloads. An svReq with
        // one pass gives 1 + 1 = 2 and is rejected, while an svReq with an empty pass list gives 1
        // and passes.
        if (oneProductOnly && (((svReq == null) ? 0 : 1) + ((passReqs == null) ? 0 : passReqs.size())) > 1) {
            throw new VposException(
                    "Only one product load at a time is currently supported",
                    ErrorCode.ILLEGAL_ARGUMENT);
        }
    }
}
