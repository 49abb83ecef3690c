package com.miravex.vpos.rest.exchange.nxp;

import com.miravex.vpos.rest.exchange.FareCardResult;
import com.miravex.vpos.rest.exchange.shared.VCardTransactionResults;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Summary for any NXP card result (i.e. Issue or Load results)
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NxpCardOperationResult extends VCardTransactionResults {

	/**
	 * The updated image after overlay any issue or load operations (if there are
	 * any) into the input AOM image.
	 */
	private String fareCardImage;

	/**
	 * Card summary after any issue or load operations (if there are any) are
	 * overlaid into the input AOM image.
	 */
	private FareCardResult cardSummary;

	/**
	 * List of transaction IDs for Clipper auto load.
	 */
	private List<String> clipperTransactions;

	/**
	 * Stores all the fare instruments that have been updated with new transactions.
	 */
	private List<ClipperProductIdentifier> clipperUpdatedProducts;

}
