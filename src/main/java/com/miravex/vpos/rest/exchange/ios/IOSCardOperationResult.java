/*
 * Result of an iOS card operation sent back as JSON, leaving out empty fields. It extends the
 * shared transaction results with a result code, a session id, a list of APDU commands, a card
 * summary and a separate string list of transactions.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.rest.exchange.FareCardResult;
import com.miravex.vpos.rest.exchange.shared.VCardTransactionResults;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@NoArgsConstructor
public class IOSCardOperationResult extends VCardTransactionResults {
    private static Logger log = LoggerFactory.getLogger(IOSCardOperationResult.class);

    private ResultCode resultCode;
    private String sessionId;
    private List<IOSApduCommand> apduCommands;
    private FareCardResult cardSummary;
    private List<String> clipperTransactions;

    /**
     * When isClipper is true, splits on semicolons into clipperTransactions, so "a;b;" gives [a,
     * b] because split drops trailing empties; the list is fixed-size and transaction must be
     * non-null. Otherwise the superclass does the parsing.
     */
    public void populateTransactions(String transaction, boolean isClipper) {
        if (isClipper) {
            clipperTransactions = Arrays.asList(transaction.split(";"));
        }
        else {
            super.populateTransactions(transaction);
        }
    }
}
