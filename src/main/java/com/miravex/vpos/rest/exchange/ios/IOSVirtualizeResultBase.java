/*
 * Fields shared by both virtualize tap results: the outcome code and any APDU commands returned to
 * the caller.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.communication.ResultCode;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public abstract class IOSVirtualizeResultBase extends IOSSessionIdBase {
	private ResultCode resultCode;
	private List<IOSApduCommand> apduCommands;
}
