/*
 * Declares the card reader operations the terminal relies on: selecting an application by aid,
 * sector reads and writes, key A or B authentication, raw, ISO 7816 and DesFire EV1 exchanges,
 * waiting for a card, and reporting detected cards to a registered Callback.
 */
package com.miravex.vpos.trm;

import java.io.IOException;
import java.util.Properties;

public interface CardReader {
	boolean select(String aid) throws IOException;

	byte[] read(int sector, int block) throws IOException;

	byte[] tranceive(byte[] command) throws IOException;

	boolean write(int sector, byte[] block) throws IOException;

	boolean authenticateA(int sector, byte[] block) throws IOException;

	boolean authenticateB(int sector, byte[] block) throws IOException;

	void waitForCard() throws IOException;

	byte[] sendIso7816CommandApdu(Iso7816Apdu apdu);

	byte[] sendCommandToDesfireEV1(byte command, byte[] params) throws IOException;

	/**
	 * Both defaults do nothing, so an implementation overrides them only if it supports mock
	 * errors or reads properties.
	 */
	default void setMockErrors() { }
	
	void setListener(Callback listener);

	default void configure(Properties properties) {
	}

	public interface Callback {
		void mifareCardDetected(byte[] mifare, byte sak, byte[] atr, ExtTerminalAttributes extTerminalAttributes);

		public void isoCardDetected(byte[] mifare, ExtTerminalAttributes extTerminalAttributes);
	}
}
