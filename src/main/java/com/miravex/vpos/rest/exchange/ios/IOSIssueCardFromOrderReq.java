package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.rest.exchange.clipper.ClipperAutoloadReq;
import com.miravex.vpos.rest.exchange.shared.IssueReq;
import com.miravex.vpos.rest.exchange.shared.PassReq;
import com.miravex.vpos.rest.exchange.shared.StoredValueReq;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Represents an iOS request to issue a new vCard from an order.
 *
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ToString
@Slf4j
public class IOSIssueCardFromOrderReq {

    /**
     * Unique identifier for the card. Must be exactly 7 bytes.
     */
    @Size(min = 7, max = 7, message = "must be {min} bytes")
    @NotEmpty
    private byte[] uid;

    /**
     * Issue request details. Must not be null.
     */
    @NotNull
    private IssueReq issueReq = new IssueReq();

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
     * Card Data Size. Must be 0-65535 inclusive.
     */
    @Min(0) @Max(65535)
    private Integer cardDataSize;

    /**
     * Validates the request from the user.
     */
    @JsonIgnore
    public void validate() {
        // Only issueReq is checked here; uid and cardDataSize rely on their bean-validation
        // annotations, and svReq, passReqs and autoloadReqs are not inspected. The issueReq error
        // text is appended so the caller sees which field failed.
        if (!issueReq.isValid()) {
            // Raised as ILLEGAL_ARGUMENT, so an invalid issueReq is reported as bad input.
            throw new VposException(
                    "Input IOSIssueCardFromOrderReq.issueReq was invalid: " + issueReq.getErrorMessage(),
                    ErrorCode.ILLEGAL_ARGUMENT);
        }
    }
}
