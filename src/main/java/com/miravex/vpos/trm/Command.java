/*
 * Holds the parameters of one terminal use case and runs it against a VPOSChannel. execute picks
 * the channel call for the set usecase and passes the card responses, location and operator id,
 * plus the amount, product, expiry, deposit, rider class or attributes that case needs. It stores
 * the Result, notifies the listener and returns the next terminal commands. done then reports
 * whether the exchange has finished. The setters must be called before execute, and a null usecase
 * makes the switch throw NullPointerException.
 */
package com.miravex.vpos.trm;

import com.miravex.vpos.communication.Result;
import com.miravex.vpos.communication.VPOSChannel;
import com.miravex.vpos.rest.exchange.ott.OttWriteCardDataDynamic;

public class Command {

	public Command(ExtTransactionAttributes extTransactionAttributes) {
		this.extTransactionAttributes = extTransactionAttributes;
	}

	public Command() {
	}

	public TrmCommands execute(TrmResponses trmResponses, VPOSChannel vposChannel, TerminalProxyListener listener) {
		// Cleared first so a result from an earlier round cannot decide done() for this one.
		vposResponse = null;
		switch (usecase) {
		case ISSUE_LU:
			vposResponse = vposChannel.issueLUCard(trmResponses, depositCode, riderClass,
					expiration, getLocation(), getOperatorId(), amount, fareProductId, extTransactionAttributes);
			break;
		case LOAD_READ_OTT:
			vposResponse = vposChannel.readOttForLoad(trmResponses, false);
			break;
		case ISSUE_READ_OTT:
			vposResponse = vposChannel.readOttForIssue(trmResponses, false);
			break;
		case INITIALIZE:
			vposResponse = vposChannel.initCard(trmResponses, riderClass, getLocation(), getOperatorId());
			break;
		case SV:
			vposResponse = vposChannel.addSV(trmResponses, amount, getLocation(), getOperatorId(), extTransactionAttributes);
			break;
		case ADD:
			vposResponse = vposChannel.addFareProduct(trmResponses, fareProductId, getLocation(), getOperatorId(),
					extTransactionAttributes);
			break;
		case DEDUCT_EXCEPTION_FARE:
			vposResponse = vposChannel.deductExceptionFare(trmResponses, amount, getLocation(), getOperatorId(),
					extTransactionAttributes);
			break;
		case AUTOLOAD:
			vposResponse = vposChannel.autoload(trmResponses, getLocation(), getOperatorId(), extTransactionAttributes);
			break;
		case RETAG:
			vposResponse = vposChannel.retag(trmResponses);
			break;
		case CANCEL_SV:
			vposResponse = vposChannel.cancelSV(trmResponses, amount, getLocation(), getOperatorId(),
					extTransactionAttributes);
			break;
		case CANCEL_PASS:
			vposResponse = vposChannel.cancelFareProduct(trmResponses, fareProductId, getLocation(), getOperatorId(),
					extTransactionAttributes);
			break;
		case CHANGE_EXPIRATION:
			vposResponse = vposChannel.changeExpiration(trmResponses, expiration, getLocation(),
					getOperatorId(), extTransactionAttributes);
			break;
		case WRITE_OTT:
			vposResponse = vposChannel.writeOtt(trmResponses, ottWriteCardDataDynamic, false);
			break;
		case PARK_CARD_IMAGE:
			vposResponse = vposChannel.parkCardImage(trmResponses, getLocation(), getOperatorId(),
					extTransactionAttributes);
			break;
		case ISSUE:
			vposResponse = vposChannel.issueCard(trmResponses, depositCode, riderClass, expiration, getLocation(),
					getOperatorId());
			break;
		case BLOCK:
			vposResponse = vposChannel.block(trmResponses, getLocation(), getOperatorId());
			break;
		case UNBLOCK:
			vposResponse = vposChannel.unblock(trmResponses, getLocation(), getOperatorId());
			break;
		case READ:
			vposResponse = vposChannel.cardSummary(trmResponses, getLocation(), getOperatorId());
			break;
		// TOKEN has no case above, so a command set to TOKEN ends here.
		default:
			throw new IllegalArgumentException("Unknown usecase " + usecase);

		}
		// A missing result counts as an error: gotError makes done() return true, and the caller
		// gets null instead of commands.
		if (vposResponse == null) {
			gotError = true;
			return null;
		}
		
		// The listener hears every non-null result, failed ones included, because this runs before
		// the error check.
		vposResponse.notifyListener(listener);
		
		if (vposResponse.isError()) {
			gotError = true;
			return null;
		}

		return vposResponse.getTrmCommands();
	}

	/**
	 * An error makes this true at once. Before any execute it is false. After that it becomes true
	 * once the stored result stops asking to continue. gotError is never cleared, so a failed
	 * command stays done.
	 */
	public boolean done() {
		if (gotError)
			return true;
		if (vposResponse == null)
			return false;
		return !vposResponse.isContinue();
	}

	private OttWriteCardDataDynamic ottWriteCardDataDynamic;
	private COMMAND_ID usecase;
	/**
	 * Both default to -1 until their setters are called and are passed to the channel unchanged.
	 */
	private int location = -1;
	private int operatorId = -1;
	private int amount;
	private long expiration;
	private int depositCode;
	private int riderClass;
	private int fareProductId;
	private boolean gotError;
	/**
	 * Only the constructor that takes attributes sets this. With the no-argument constructor it
	 * stays null and is passed as null to the channel calls that take it.
	 */
	private ExtTransactionAttributes extTransactionAttributes;

	private Result vposResponse;

	public void setUsecase(COMMAND_ID usecase) {
		this.usecase = usecase;
	}

	public COMMAND_ID getUsecase() {
		return usecase;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setFareProductId(int fareProductId) {
		this.fareProductId = fareProductId;
	}

	public void setDepositCode(int depositCode) {
		this.depositCode = depositCode;
	}

	public void setRiderClass(int riderClass) {
		this.riderClass = riderClass;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getLocation() {
		return location;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOttWriteCardDataDynamic(OttWriteCardDataDynamic ottWriteCardDataDynamic) {
		this.ottWriteCardDataDynamic = ottWriteCardDataDynamic;
	}
}
