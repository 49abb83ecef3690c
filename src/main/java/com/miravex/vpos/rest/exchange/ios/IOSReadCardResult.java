/*
 * Response to a card read, holding the result code, the APDU commands returned to the caller, a
 * card summary and the raw fare card image bytes; null or empty fields are left out of the JSON.
 */
package com.miravex.vpos.rest.exchange.ios;

import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.rest.exchange.FareCardResult;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
@ToString
public class IOSReadCardResult extends IOSSessionIdBase {
    private ResultCode resultCode;
    private List<IOSApduCommand> apduCommands;
    private FareCardResult cardSummary;
    private byte[] fareCardImage;
}
