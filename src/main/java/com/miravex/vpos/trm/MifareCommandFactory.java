/*
 * Builds class-0xFF reader command APDUs: a select expecting 4 response bytes, a read expecting 16
 * bytes from the address in P2, and a write of the given data to that address with no expected
 * length.
 */
package com.miravex.vpos.trm;

import javax.smartcardio.CommandAPDU;

public class MifareCommandFactory {

	private static final int CLA = 0xFF;
	private static final int SELECT_INS = 0xCA;
	private static final int READ_BINARY_INS = 0xB0;
	private static final int WRITE_INS = 0xD6;

	private MifareCommandFactory(){}


	public static CommandAPDU getSelectCommand() {
		return new CommandAPDU(CLA, SELECT_INS, 0x00, 0x00, null, 0, 0, 0x04);
	}

	public static CommandAPDU getWriteCommand(int address, byte[] data) {
		return new CommandAPDU(CLA, WRITE_INS, 0x00, address, data);
	}

	public static CommandAPDU getReadCommand(int address) {
		return new CommandAPDU(CLA, READ_BINARY_INS, 0x00, address, null, 0, 0, 0x10);
	}
}
