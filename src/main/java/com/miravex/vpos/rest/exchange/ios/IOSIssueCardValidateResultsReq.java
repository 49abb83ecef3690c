package com.miravex.vpos.rest.exchange.ios;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;
import lombok.ToString;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Represents a request from iOS to validate the previous batch of APDU commands.
 *
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ToString
public class IOSIssueCardValidateResultsReq {

    /**
     * Unique session identifier for completing the transaction.
     */
    @NotEmpty
    private String sessionId;

    /**
     * The list of APDU command results.
     */
    @Valid
    @NotEmpty
    private List<IOSApduResponse> apduResponses;
}
