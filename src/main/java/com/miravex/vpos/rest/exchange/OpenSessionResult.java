/*
 * Holds the result of opening a session: a session id, a pending-transaction flag and a client
 * message, added to the result code and TRM commands it inherits. notifyListener passes the
 * message and the pending flag on to a TerminalProxyListener. equals and hashCode start from the
 * inherited state and then add the three local fields. toString serializes the result to JSON with
 * null fields left out.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.trm.TerminalProxyListener;
import com.miravex.vpos.trm.TrmCommands;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
				"trmCommands",
				"resultCode",
				"sessionId",
				"pendingTransaction", 
				"clientMessage"
				})

public class OpenSessionResult extends AbstractResult
{
	private static Logger LOGGER = LoggerFactory.getLogger (OpenSessionResult.class);

	/** The session ID */
	private	String	sessionId;
	
	/** Is a transaction waiting to be confirmed? */
	private	boolean	pendingTransaction;
	
	/** 
	 * See documentation in {@link TerminalProxyListener#onStatusText(String)}.
	 */
	private String	clientMessage;

	public OpenSessionResult ()
	{
		// With no arguments the result starts as ERROR, so a success has to be set explicitly.
		this.resultCode	= ResultCode.ERROR;
	}

	public OpenSessionResult(String sessionId, TrmCommands trmCommands, ResultCode resultCode, boolean pendingTransaction, String clientMessage)
	{
		this.sessionId				= sessionId;
		this.trmCommands			= trmCommands;
		this.resultCode				= resultCode;
		this.pendingTransaction		= pendingTransaction;
		this.clientMessage			= clientMessage;
	}

	@Override
	public void notifyListener(TerminalProxyListener _listener)
	{
		// A null listener makes this method do nothing.
		if (_listener != null)
		{
			if (this.clientMessage != null)
			{
				// The status text is sent before the pending notice, so a listener that reacts to
				// both sees the message first.
				_listener.onStatusText (this.clientMessage);
			}

			if (this.pendingTransaction)
			{
				_listener.onPendingTransaction ();
			}
		}
	}

	public String getClientMessage() {
		return clientMessage;
	}

	public boolean isPendingTransaction() {
		return pendingTransaction;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setClientMessage(String clientMessage) {
		this.clientMessage = clientMessage;
	}

	public void setPendingTransaction(boolean pendingTransaction) {
		this.pendingTransaction = pendingTransaction;
	}
	
	@Override
	public int hashCode() {
		// The same three fields that equals compares are passed to the inherited hash.
		return super.hashCode(sessionId, pendingTransaction, clientMessage);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		
		// This cast runs only after super.equals has accepted obj.
		OpenSessionResult oRes = (OpenSessionResult) obj;
		return Objects.equals(oRes.sessionId, sessionId) &&
				oRes.pendingTransaction == pendingTransaction &&
				Objects.equals(oRes.clientMessage, clientMessage);
	}

	@Override
	public String toString()
	{
		ObjectMapper mapper = new ObjectMapper ();
		
		mapper.setSerializationInclusion (Include.NON_NULL);

		String ret = "";
		try
		{
			ret = mapper.writeValueAsString (this);
		}
		catch (JsonProcessingException ex)
		{
			LOGGER.error("Error converting OpenSessionResult toString! ", ex);
		}

		// Returns the empty string when serialization failed.
		return ret;
	}

}
