package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.FareCardResult;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * Represents the results of an iOS vCard issue operation.
 *
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ToString
public class IOSIssueCardResult extends IOSSessionIdBase {

    /**
     * The list of APDU commands, if any, sent to iOS.
     */
    private List<IOSApduCommand> apduCommands;

    /**
     * The card summary details, if operation was complete.
     */
    private FareCardResult cardSummary;
}
