/*
 * Translates between card command lists and base64 sequenced-TLV strings. Outgoing commands from
 * TrmCommands are each wrapped as an ISO 7816 APDU with class 0x90 and numbered from 1. Incoming
 * responses are decoded, checked against the sent TLV list by count, and paired with a sent
 * command by sequence number. The paired command's instruction byte sets the response type, and
 * each response's last byte is copied to its front before the TrmResponse is built.
 */
package com.miravex.vpos.util;

import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.trm.SequencedTLV;
import com.miravex.vpos.trm.SequencedTLVList;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;

import java.io.IOException;
import java.util.Arrays;

import javax.smartcardio.CommandAPDU;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduUtils {

	/**
	 * Returned by getCommandType when there is no second byte to read.
	 */
	private static final byte INVALID_TYPE = (byte) 0xFF;
	private static final Logger LOG = LoggerFactory.getLogger(ApduUtils.class);

	/**
	 * Converting {@link TrmCommands} to sequenced TLVs string
	 * 
	 * @param trmCommands
	 *            the commands to convert
	 * @return the generated 81 base64 sequence TLVs
	 */
	public static String convertCommands80To81(TrmCommands trmCommands) {
		// Stays empty when there are no commands or encoding fails, so callers get an empty string
		// rather than null.
		String result = "";
		
		if (trmCommands != null && trmCommands.getSize() > 0) {
			SequencedTLVList trm = new SequencedTLVList();
			int seq = 1;
			
		    for (byte[] command : trmCommands.getDesFireApdus()) {
		    	final byte[] cmdArray;
		    	// For these four types only the instruction byte is kept and any following bytes
		    	// are dropped, so the wrapped APDU carries no data field.
		    	if (command[0] == Type.GET_APPLICATION_IDS.getVal()
		    			|| command[0] == Type.GET_FILE_IDS.getVal()
		    			|| command[0] == Type.GET_KEY_SETTINGS.getVal()
		    			|| command[0] == Type.COMMIT_TRANSACTION.getVal()) {
		    		final byte[] onlyCommand = new byte[1];
		    		onlyCommand[0] = command[0];
		    		cmdArray = isoWrapCommand(onlyCommand);
		    	} else {
		    		cmdArray = isoWrapCommand(command);
		    	}
		    	// Sequence numbers run 1, 2, 3 in command order, and convertResponses81To80 pairs
		    	// responses with commands on these numbers.
		    	trm.add((byte) 0x81, (byte) 0x03, seq++, cmdArray);
		    } 
			
			try {
				result = trm.encodeBase64();
			} catch (IOException e) {
				LOG.error("Failed to convertCommands80To81: {}", e);
			}
		}

		return result;
	}

	/**
	 * Converting sequenced TLVs string to {@link TrmResponses}
	 * 
	 * @param resp
	 *            base64 sequenced TLVs string
	 * @param trmCommands
	 *            the commands related to the responses
	 * @return {@link TrmResponses}
	 */
	public static TrmResponses convertResponses81To80(String resp, SequencedTLVList trmCommands) {
		TrmResponses result = new TrmResponses();

		// A blank response yields an empty TrmResponses without looking at trmCommands.
		if (StringUtils.isNotBlank(resp)) {
			SequencedTLVList trm;
			try {
				trm = SequencedTLVList.decodeBase64(resp);
				// Counts must match before any pairing. A mismatch throws VposException, and so
				// does a DecoderException.
				if (trmCommands.getTlvList().size() != trm.getTlvList().size()) {
					throw new VposException("Unequal numbers of TLV commands and responses", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
				}
				// Each response is matched by sequence number, not position, so responses may
				// arrive in any order; one with no matching command aborts the whole conversion.
				for (SequencedTLV tlv : trm.getTlvList()) {
					TrmResponse trmResponse = createTrmResponse(tlv, trmCommands);
					if (trmResponse == null) {
						throw new VposException("TLV response is not matching with any TLV command type", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
					}
					result.add(trmResponse);
				}
			} catch (DecoderException e) {
				LOG.error("Failed to convertResponses81To80: {}", e);
				throw new VposException("Failed to decode TLV responses", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
			}
		}
		return result;
	}
	
	/**
	 * Specify command type for response creation
	 * @param command to get type from
	 * @return command type
	 */
	public static byte getCommandType(byte[] command) {
		if (command == null || command.length < 2) {
			return INVALID_TYPE;
		}
		// In a wrapped APDU, index 1 is the instruction byte, which is the original command byte
		// placed there by isoWrapCommand; for example 90 6A 00 00 00 gives 0x6A.
		return (byte) (command[1] & 0xFF);
	}

	private static TrmResponse createTrmResponse(SequencedTLV tlv, SequencedTLVList trmCommands) {
		if (tlv != null) {
			for (SequencedTLV sequencedTLV : trmCommands.getTlvList()) {
				if (tlv.getSequenceNo() == sequencedTLV.getSequenceNo()) {
					// The first sent TLV with the same sequence number wins, and later duplicates
					// are ignored.
					return TrmResponse.createTrmResponse(Type.valueOf(getCommandType(sequencedTLV.getCmd())),
							modifyResponse(tlv.getCmd()));
				}
			}
		}
		return null;
	}

	private static byte[] modifyResponse(byte[] response) {
		// Example: {0x0A, 0x91, 0x00} becomes {0x00, 0x0A, 0x91, 0x00}; the whole response is kept
		// after the copied last byte.
		byte[] result = new byte[response.length + 1];
		result[0] = response[response.length-1];
		System.arraycopy(response, 0, result, 1, response.length);
		// A last byte of 0xAF is reported as 0x00 at the front, so {0x91, 0xAF} becomes {0x00,
		// 0x91, 0xAF}.
		if ((result[0] & 0xFF) == 0xaf) {
			result[0] = 0x00;
		}
		return result;
	}

	private static byte[] isoWrapCommand(byte[] command) {
		int cls = 0x90;
		// P1 and P2 are zero, the bytes after the first form the data field, and Ne of 256 encodes
		// as a trailing 0x00; {0x6A} becomes 90 6A 00 00 00.
		return new CommandAPDU(cls, command[0], 0, 0,
				Arrays.copyOfRange(command, 1, command.length), 256).getBytes();
	}

}
