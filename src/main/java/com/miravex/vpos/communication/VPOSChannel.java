/*
 * Declares the operations a VPOS channel offers a terminal, from opening a session through card
 * summary, stored value, fare product, OTT, issue, block and expiry changes to closing it. Every
 * method takes the TrmResponses gathered from the terminal and returns a raw Result, whose typed
 * getters show which kind of result came back.
 */
package com.miravex.vpos.communication;

import com.miravex.vpos.rest.exchange.ott.OttWriteCardDataDynamic;
import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.ExtTransactionAttributes;
import com.miravex.vpos.trm.TrmResponses;

public interface VPOSChannel {

	/**
	 * Only the open calls receive application info, terminal attributes and a terminal session id.
	 */
	public Result open(Byte ackId, byte []applicationInfo, ExtTerminalAttributes terminalAttributes, TrmResponses trmResponses, String terminalSessionId);
	
	/**
	 * Deprecated overload that takes the ack id as a char instead of the Byte form above.
	 */
	@Deprecated
	public Result open(char ackId, byte []applicationInfo, ExtTerminalAttributes terminalAttributes, TrmResponses trmResponses, String terminalSessionId);

	/**
	 * This overload names the card application and file explicitly; the one below takes only the
	 * responses.
	 */
	public Result cardSummary(TrmResponses trmResponses, int cardAppId, int fileId);
	
	public Result cardSummary(TrmResponses trmResponses);
	
	public Result retag(TrmResponses trmResponses);

	public Result close(TrmResponses trmResponses);

	public Result changeExpiration(TrmResponses trmResponses, long newExpiry, int sequenceNo, int appId, ExtTransactionAttributes transactionAttributes);

	public Result parkCardImage(TrmResponses trmResponses, int cardAppId, int appType, ExtTransactionAttributes transactionAttributes);

	public Result block(TrmResponses trmResponses, int appId, int blockId);

	public Result unblock(TrmResponses trmResponses, int appId, int blockId);

	public Result autoload(TrmResponses trmResponses, int loadIndicator, int appId, ExtTransactionAttributes transactionAttributes);

	public Result addFareProduct(TrmResponses trmResponses, int productId, int appId, int fareAmount, ExtTransactionAttributes transactionAttributesWrpr);

	public Result cancelFareProduct(TrmResponses trmResponses, int productId, int appId, int fareProductIndex, ExtTransactionAttributes transactionAttributes);

	public Result deductExceptionFare(TrmResponses trmResponses, int productId, int appId, int fareProductIndex, ExtTransactionAttributes transactionAttributes);

	/**
	 * isAmtd is a boxed Boolean here and in writeOtt and readOttForIssue, so callers can pass
	 * null.
	 */
	public Result readOttForLoad(TrmResponses trmResponses, Boolean isAmtd);

	public Result writeOtt(TrmResponses trmResponses, OttWriteCardDataDynamic ottData, Boolean isAmtd);

	public Result issueCard(TrmResponses trmResponses, int appId, int fileId, long expiryDate, int addValueAmount, int LUCardLength);
	
	public Result issueLUCard(TrmResponses trmResponses, int appId, int fileId, long expiryDate, int addValueAmount, int LUCardLength, int defectStorageUnit, int luIdForIssue, ExtTransactionAttributes transactionAttributes);
	
	public Result initCard(TrmResponses trmResponses, int addValueAmount, int errorCode, int allocationPolicy);
	
	public Result addSV(TrmResponses trmResponses, int appId, int fileId, int amount, ExtTransactionAttributes transactionAttributes);
	
	public Result cancelSV(TrmResponses trmResponses, int appId, int fileId, int amount, ExtTransactionAttributes transactionAttributes);

	public Result readOttForIssue(TrmResponses trmResponses, Boolean isAmtd);

}
