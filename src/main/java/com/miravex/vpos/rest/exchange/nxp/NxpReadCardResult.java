package com.miravex.vpos.rest.exchange.nxp;

import com.miravex.vpos.rest.exchange.FareCardResult;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * A null cardSummary is left out of the serialized JSON.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class NxpReadCardResult {

	/**
	 * Card summary with all pass and stored value details captured
	 */
	private FareCardResult cardSummary;

}
