/*
 * Contract for a VPOS transaction result: ok, continue and error checks, a settable result code,
 * terminal commands set as a string and read as bytes or TrmCommands, and listener notification.
 */
package com.miravex.vpos.communication;

import com.miravex.vpos.trm.TerminalProxyListener;
import com.miravex.vpos.trm.TrmCommands;

public interface IVPOSResult {

	public boolean isOk();

	public boolean isContinue();

	public boolean isError();

	public byte[] getTrmCommandsAsByteArr();

	public void setTrmCommands(String trmCommands);

	public ResultCode getResultCode();

	public void setResultCode(ResultCode resultCode);

	public TrmCommands getTrmCommands();

	public void notifyListener(TerminalProxyListener listener);

}
