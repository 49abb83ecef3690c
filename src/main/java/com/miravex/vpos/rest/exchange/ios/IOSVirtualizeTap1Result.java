/*
 * First-tap virtualize result, adding the card summary, both serial numbers, the card state and
 * the media type to the base result; null or empty fields are omitted from the JSON.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.rest.exchange.FareCardResult;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class IOSVirtualizeTap1Result extends IOSVirtualizeResultBase {
	private FareCardResult cardSummary;
	private String serialNumber;
	private String printedSerialNumber;
	private Integer cardState;
	private Integer mediaType;
}
