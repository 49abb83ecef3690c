/*
 * Second-tap virtualize result carrying the virtual fare card image bytes, its fare card result
 * and the virtual card transaction results, with null or empty fields left out of the JSON.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.FareCardResult;
import com.miravex.vpos.rest.exchange.shared.VCardTransactionResults;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class IOSVirtualizeTap2Result extends IOSVirtualizeResultBase {
    private byte[] virtualFareCardImage;

	private FareCardResult virtualFareCardResult;

	private VCardTransactionResults virtualCardTransactions;
}
