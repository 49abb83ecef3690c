/*
 * Carries the outcome of an HCE issue-or-transfer call as a JSON bean holding a card summary, a
 * card operation result and a key result. Callers fill it through setters. Equality, hashing and
 * toString all cover the same three fields, so two results are equal when each pair of fields is
 * equal by its own equals.
 */
package com.miravex.vpos.rest.exchange.hce;

import com.miravex.vpos.rest.exchange.FareCardResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class HceIssueCscTransferResult {
	
	private static Logger log = LoggerFactory.getLogger(HceIssueCscTransferResult.class);
	
	private FareCardResult cardSummaryResult;

	/**
	 * Starts as an empty object rather than null, as does hceKeyResult, so a caller can fill it
	 * straight away; cardSummaryResult stays null until set.
	 */
	private HCECardOperationResult hceCardOperationResult = new HCECardOperationResult();

	private HCEKeyResult hceKeyResult = new HCEKeyResult();

	public FareCardResult getCardSummaryResult() {
		return cardSummaryResult;
	}

	public void setCardSummaryResult(FareCardResult cardSummaryResult) {
		this.cardSummaryResult = cardSummaryResult;
	}

	public HCECardOperationResult getHceCardOperationResult() {
		return hceCardOperationResult;
	}

	public void setHceCardOperationResult(HCECardOperationResult hceCardOperationResult) {
		this.hceCardOperationResult = hceCardOperationResult;
	}

	public HCEKeyResult getHceKeyResult() {
		return hceKeyResult;
	}

	public void setHceKeyResult(HCEKeyResult hceKeyResult) {
		this.hceKeyResult = hceKeyResult;
	}

	@Override
	public String toString() {
		// A new mapper is built on each call; if serialisation fails, the error is logged and an
		// empty string is returned instead of an exception.
		ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String json = "";
        try {
            json =mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            log.error("Error converting toString! ", e);
        }
        return json;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses instanceof rather than an exact class check, so a subclass instance can compare
		// equal; null also fails this test and returns false.
		if (!(obj instanceof HceIssueCscTransferResult))
			return false;
		HceIssueCscTransferResult hceIssueCscTransferResult = (HceIssueCscTransferResult) obj;
		return Objects.equals(this.hceCardOperationResult, hceIssueCscTransferResult.hceCardOperationResult)
				&& Objects.equals(this.hceKeyResult, hceIssueCscTransferResult.hceKeyResult)
				&& Objects.equals(this.cardSummaryResult, hceIssueCscTransferResult.cardSummaryResult);
	}

	@Override
	public int hashCode() {
		return Objects.hash(hceCardOperationResult, hceKeyResult, cardSummaryResult);
	}
}
