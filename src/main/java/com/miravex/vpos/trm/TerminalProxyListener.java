package com.miravex.vpos.trm;

import com.miravex.devicecommons.card.format.ott.OttCardImage;
import com.miravex.vpos.rest.csc.CardState;
import com.miravex.vpos.rest.csc.CscValidationSummaryPojo;
import com.miravex.vpos.rest.csc.NonCXISummaryDataPojo;
import com.miravex.vpos.rest.exchange.ErrorResult;
import com.miravex.vpos.rest.exchange.SaleForRefund;

import java.util.List;

/**
 * Callback listener interface for receiving incoming commands from a terminal. Most listeners are called with information available and
 * detected on the terminal. This information is sent to the virtual POS from the terminal.
 *
 */
public interface TerminalProxyListener {

    void onStatusText(String statusText);

    /**
     * The account summary arrives already parsed as an OttCardImage.
     */
    void onAccountSummary(OttCardImage accountSummary);

    void onSaleForRefund(SaleForRefund saleForRefund);

    void onError(ErrorResult error);

    void onCardState(CardState cardState);

    void onCardSummary(CscValidationSummaryPojo cardSummary);

    /**
     * The list holds the numbers as reported by the terminal, in the terminal's order.
     */
    void onTransactionNumbers(List<Integer> transactionNumbers);

    void onFareProducts(List<Integer> fareProducts);

    /**
     * Carries no payload; it only signals that the terminal reported a pending transaction.
     */
    void onPendingTransaction();

    void onNonCXISummaryData(NonCXISummaryDataPojo summary);
}
