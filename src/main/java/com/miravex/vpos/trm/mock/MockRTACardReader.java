/*
 * Simulates a contactless stored-value card reader by keeping a 64-record by 16-byte image in
 * memory and serving reads, writes and key checks against it. A constructor builds the application
 * list, and init sizes the sector count from that list, labels the sectors and fills the card
 * image. The intended order is waitForCard to select the card and notify the listener, then
 * authenticateA or authenticateB on a sector, then read or write inside that sector. Tears and
 * errors registered through the parent class are checked per record during read and write, and
 * both can deselect the card.
 */
package com.miravex.vpos.trm.mock;

import com.miravex.devicecommons.ConsoleUtilities;
import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.vpos.trm.CardReader;
import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.HexUtils;
import com.miravex.vpos.trm.Iso7816Apdu;
import com.miravex.vpos.trm.TrmResponses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockRTACardReader extends MockCardReader {
	private static final Logger LOG = LoggerFactory
			.getLogger(MockRTACardReader.class);
	/**
	 * Labels printed by dumpData before each sector's records; only indexes set by
	 * initSectorDescriptors hold text, and the rest stay null.
	 */
	private String[] sectorDescriptors;

	private byte[] uId = { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04 };

	/**
	 * Card image of 64 records of 16 bytes; every fourth record, starting at index 3, is a sector
	 * trailer.
	 */
	private byte records[][];
	private int numberSectors;
	private int recordsPerSector;
	/**
	 * Sector that authentication was last attempted on; -1 means none, so read and write fail
	 * until authenticateA or authenticateB runs.
	 */
	private Integer authSector = -1;
	/**
	 * Set by select and cleared by a tear or an injected error; read and write refuse to run while
	 * it is false.
	 */
	private boolean cardSelected = false;
	private CardReader.Callback listener;
	/**
	 * One entry per sector; its size sets numberSectors and the sector labels, and its values are
	 * copied into record 1.
	 */
	private List<Integer> applications;
	private ExtTerminalAttributes extTerminalAttributes;

	public MockRTACardReader() {
		setDefaultApps(false);
		init();
	}

	public MockRTACardReader(List<Integer> applications) {
		// The caller's list is stored as given, and its size picks which sector labels are filled.
		this.applications = applications;
		init();
	}

	/**
	 * Creates the reader with the default applications, plus the extended
	 * ones if requested.
	 * 
	 * @param extended
	 */
	public MockRTACardReader(boolean extended) {
		setDefaultApps(extended);
		init();
	}

	@Override
	public void setExtTerminalAttributes(
			ExtTerminalAttributes extTerminalAttributes) {
		this.extTerminalAttributes = extTerminalAttributes;
	}

	private void setDefaultApps(boolean extended) {
		// Nine entries in the default layout, or thirteen when extended, which matches the
		// 13-entry branch of initSectorDescriptors.
		applications = new ArrayList<>();
		applications.add(0xFF);
		applications.add(0x16);
		applications.add(0x18);
		applications.add(0x1A);
		applications.add(0x1B);
		applications.add(0x1C);
		applications.add(0x1D);
		applications.add(0x1E);
		applications.add(0x1F);

		if (extended) {
			applications.add(0x20);
			applications.add(0x21);
			applications.add(0x22);
			applications.add(0x23);
		}
	}

	private void init() {
		recordsPerSector = 4;
		// One sector per application, so getData and dumpData cover applications.size() * 4
		// records.
		numberSectors = applications.size();
		initSectorDescriptors();
		initCard();
		extTerminalAttributes = new ExtTerminalAttributes();
		extTerminalAttributes.setMerchantId("ENGINEERING-TEST");
		extTerminalAttributes.setMerchantType("ENGINEERING-MOCK-RTA");
		extTerminalAttributes.setTerminalId("MockRTACardReader");
		extTerminalAttributes.setProcessingCode("0");
		extTerminalAttributes.setPosEntryMode("0");
		extTerminalAttributes.setAuthorizationIdResponse("0");
		extTerminalAttributes.setDateCutoverTime("0");
	}

	private void initSectorDescriptors() {
		// Sizes 15, 13 and 11 get labels beyond sector 8; with the default nine applications only
		// indexes 0 to 8 are filled.
		sectorDescriptors = new String[15];
		sectorDescriptors[0] = "0  | FIXED RECORD -----------\n";
		sectorDescriptors[1] = "1  | SUMMARY ----------------\n";
		sectorDescriptors[2] = "2  | STORED VALUE -----------\n";
		sectorDescriptors[3] = "3  | PASS LOAD --------------\n";
		sectorDescriptors[4] = "4  | PASS LOAD --------------\n";
		sectorDescriptors[5] = "5  | USE RECORD -------------\n";
		sectorDescriptors[6] = "6  | USE RECORD -------------\n";
		sectorDescriptors[7] = "7  | USE RECORD -------------\n";
		sectorDescriptors[8] = "8  | USE RECORD -------------\n";
		if (applications.size() == 15) {
			sectorDescriptors[9] = "9  | DRIVER RECORD -------------\n";
			sectorDescriptors[10] = "10 | DRIVER RECORD -------------\n";
			sectorDescriptors[11] = "11 | BESTFARE RECORD --------\n";
			sectorDescriptors[12] = "12 | BESTFARE RECORD --------\n";
			sectorDescriptors[13] = "13 | BESTFARE RECORD --------\n";
			sectorDescriptors[14] = "14 | BESTFARE RECORD --------\n";
		} else if (applications.size() == 13) {
			sectorDescriptors[9] = "9 | BESTFARE RECORD --------\n";
			sectorDescriptors[10] = "10 | BESTFARE RECORD --------\n";
			sectorDescriptors[11] = "11 | BESTFARE RECORD --------\n";
			sectorDescriptors[12] = "12 | BESTFARE RECORD --------\n";
		} else if (applications.size() == 11) {
			sectorDescriptors[9] = "9  | DRIVER RECORD -------------\n";
			sectorDescriptors[10] = "10 | DRIVER RECORD -------------\n";
		}
	}

	private void initCard() {
		// Records that are not assigned below stay all zero.
		records = new byte[64][16];

		// Sector trailers: key A, access bits, key B
		for (int index = 3; index < 64; index += 4) {
			records[index] = new byte[] { (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF, (byte) 0xFF };
		}
		records[0] = new byte[] { (byte) 0x01, (byte) 0x02, (byte) 0x03,
				(byte) 0x04, (byte) 0x5F, (byte) 0x88, (byte) 0x04, (byte) 0x00,
				(byte) 0x48, (byte) 0x85, (byte) 0x14, (byte) 0x90, (byte) 0x45,
				(byte) 0x10, (byte) 0x49, (byte) 0x10 };

		// Record 1 takes the low byte of each of the first 16 application values, so 0xFF is
		// stored as (byte) -1; slots past the list's end get 0x01.
		for (int index = 0; index < 16; index++)
			if (index < applications.size()) {
				records[1][index] = applications.get(index).byteValue();
			} else {
				records[1][index] = (byte) 0x01;
			}
		records[2] = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00 };
		records[4] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");

		records[5] = DatatypeConverter
				.parseHexBinary("810000000000000000000000001020be");
		records[6] = DatatypeConverter
				.parseHexBinary("0105a000212800000100000000005cb2");
		records[8] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[9] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[10] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[12] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[13] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[14] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");

		records[16] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[17] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[18] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[20] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[21] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[22] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[24] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[25] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[26] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[28] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[29] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[30] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[32] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[33] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
		records[34] = DatatypeConverter
				.parseHexBinary("01000000000000000000000000007f28");
	}

	/**
	 * Selects the mock card and notifies the listener
	 */
	public void waitForCard() {
		try {
			// byteArrayToString joins the signed decimal bytes, so the default uId {1,2,3,4}
			// becomes "1234"; select ignores the value anyway.
			select(byteArrayToString(uId));
		} catch (IOException e) {
			LOG.error("CANNOT SELECT MOCK CARD", e);
		}

		// setListener must have been called first, or this call throws a NullPointerException.
		listener.mifareCardDetected(uId, getSak().getSakValue(), null,
				extTerminalAttributes);

		// Clears authentication after each detection, so every new card presentation has to
		// authenticate again.
		authSector = -1;
	}

	@Override
	public void setListener(CardReader.Callback listener) {
		this.listener = listener;
	}	

	/**
	 * Write data array starting at card address
	 * 
	 * @param cardAddress
	 * @param data
	 * @throws IOException
	 */
	public boolean write(int cardAddress, byte[] data) throws IOException {
		int index, offset;
		if (!cardSelected) {
			return false;
		}

		// Four records per sector, so address 9 falls in sector 2; only the starting address's
		// sector is compared with authSector.
		int sector = cardAddress / 4;
		if (sector != authSector) {
			LOG.error("Authentication failed for write on sector {}", Integer.valueOf(sector));
			return false;
		}

		// Counts whole 16-byte records for the log only; the loop below steps through data in
		// 16-byte strides.
		int recordCount = data.length / 16;

		LOG.info("Write {} records starting at [{}]", recordCount, cardAddress);

		// Copy input data to array calculating if a tear occurs
		// and how many bytes were copied from what we sent.
		for (offset = 0; offset < data.length; offset += 16) {
			index = offset / 16 + cardAddress;
			// A tear copies only getBytesBeforeTear bytes into the record, deselects the card and
			// stops; records written earlier in this call keep their new data.
			if (pendingTear(true, index)) {
				MockCardTear tear = popCardTear(true, index);
				System.arraycopy(data, offset, records[index], 0,
						tear.getBytesBeforeTear());
				LOG.error("Write tear occurred, "
						+ tear.getBytesBeforeTear() + " bytes written");
				cardSelected = false;
				return false;
			}

			System.arraycopy(data, offset, records[index], 0, 16);

			// The error is checked after the full copy, so the record ends up holding 0x00..0x0F
			// instead of the caller's data; the card stays selected.
			if (pendingError(true, index)) {
				/* Throw corrupt data into card */
				for (int i = 0; i < 16; i++)
					records[index][i] = (byte) i;
				decrementWriteErrorCount();
				LOG.error("Write error occured");
				return false;
			}
		}

		return true;
	}

	/**
	 * Read from card address. Calculate if tear or error occurs.
	 */
	public byte[] read(int address, int numberOfRecords) throws IOException {
		int index, i, offset;
		byte[] data;

		if (!cardSelected) {
			LOG.error("Mock card not selected!");
			return null;
		}

		int sector = address / 4;
		if (sector != authSector) {
			LOG.error("Authentication failed for read on sector " + sector);
			return null;
		}
		LOG.info("Read {} records starting from [{}]", numberOfRecords, address);

		// Copy data to a byte array output stream
		// Handle tears and errors per actual card read on record base
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (i = 0; i < numberOfRecords; i++) {
			// Exits the loop on the pass after a tear or an error deselects the card, so the
			// returned array is shorter than numberOfRecords * 16.
			if (!cardSelected)
				break;

			index = address + i;

			// Check if there is a pending tear on this record
			if (pendingTear(false, index)) {
				MockCardTear tear = popCardTear(false, index);
				for (offset = 0; offset < tear.getBytesBeforeTear(); offset++)
					baos.write(records[index][offset]);
				LOG.error("Read tear occurred, "
						+ tear.getBytesBeforeTear() + " bytes read");
				cardSelected = false;
			}

			// Check for any pending errors and it has not tore
			else if (pendingError(false, index)) {
				int rE;
				// A random length from 0 to 15, whose bytes are returned bit-inverted, so the
				// caller sees both a short and a corrupted record.
				rE = (int) (Math.random() * records[index].length);
				LOG.error("Read error occurred and " + rE
						+ " bytes were returned");
				for (offset = 0; offset < rE; offset++) {
					baos.write((byte) ~records[index][offset]);
				}
				decrementReadErrorCount();
				cardSelected = false;
			} else {
				baos.write(records[index]);
			}
		}
		data = baos.toByteArray();

		// Log the data read
		String strData = HexUtils.bytesToString(data);
		// Logs the hex text in slices of 32 characters, each labelled with address plus the slice
		// number; the last slice may be shorter.
		for (offset = 0; offset < strData.length(); offset += 32) {
			int endOffset = offset + 31;
			if (endOffset >= strData.length())
				endOffset = strData.length() - 1;
			LOG.info("READ DATA: [{}] {}",
					address + (offset / 32),
					strData.substring(offset, endOffset + 1));
		}

		return data;
	}

	public boolean authenticateA(int sector, byte[] key) throws IOException {
		// Key A is the first six bytes of the sector's trailer (record sector*4+3); authSector is
		// recorded before the comparison, whatever its outcome.
		byte[] csckey = Arrays.copyOfRange(records[(sector * 4) + 3], 0, 6);
		authSector = sector;

		// Always authenticate an empty CSC key.
		if (!Arrays.equals(csckey, new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF })) {
			if (!Arrays.equals(csckey, key)) {
				LOG.error(
						"mock authentication failed for key_A sector: "
								+ sector + ", CSC key: "
								+ HexUtils.bytesToString(csckey)
								+ ", SAM key: " + HexUtils.bytesToString(key));
				return false;
			}
		}
		LOG.info("Mock authentication success for key_A sector: "+ sector);
		return true;
	}

	public boolean authenticateB(int sector, byte[] key) throws IOException {
		// Key B is trailer bytes 10 to 15; initCard fills both key positions with 0xFF, so every
		// key passes until a trailer is overwritten.
		byte[] csckey = Arrays.copyOfRange(records[(sector * 4) + 3], 10, 16);
		authSector = sector;

		// Always authenticate an empty CSC key.
		if (!Arrays.equals(csckey, new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF })) {
			if (!Arrays.equals(csckey, key)) {
				LOG.error(
						"mock authentication failed for key_B sector: "
								+ sector + ", CSC key: "
								+ HexUtils.bytesToString(csckey)
								+ ", SAM key: " + HexUtils.bytesToString(key));
				return false;
			}
		}
		LOG.info("Mock authentication success for key_B sector: "+sector);
		return true;
	}

	public byte[] tranceive(byte[] bytes) throws IOException {
		throw new UnsupportedOperationException(
				"This mock does not implement 7816 cards");
	}

	public byte[] sendIso7816CommandApdu(Iso7816Apdu apdu) {
		throw new UnsupportedOperationException(
				"This mock does not implement 7816 cards");
	}

	/**
	 * Ignores the serial number and always succeeds; this is the only place cardSelected becomes
	 * true.
	 */
	public boolean select(String serialNumber) throws IOException {
		LOG.info("Selecting mock card ");
		cardSelected = true;
		return true;
	}

	public void dumpData() {
		List<String> strData = getData();
		int sector = 0, recordIndex = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		for (String string : strData) {
			// Inserts a sector label before every fourth record; with 11 applications this reads
			// labels 0 to 10.
			if (recordIndex % 4 == 0) {
				sb.append("\n");
				sb.append(sectorDescriptors[sector]);
				sector++;
			}
			sb.append(string);
			sb.append("\n");
			recordIndex++;
		}

		LOG.debug(sb.toString());
	}

	public List<String> getData() {
		List<String> lines = new ArrayList<>();
		// Covers only the sectors in use, for example 36 records for the default nine
		// applications, not all 64.
		for (int i = 0; i < numberSectors * 4; i++) {
			lines.add(HexUtils.bytesToString(records[i]));
		}
		return lines;
	}

	public String getCSCBytes() {
		StringBuilder buf = new StringBuilder();
		// Skips sector 0 and every trailer ((i + 1) % 4 == 0); with nine applications that is
		// records 4 to 35 less eight trailers, 24 records.
		int numberRecords = applications.size() * recordsPerSector;
		for (int i = 4; i < numberRecords; i++) {
			if ((i + 1) % 4 != 0) {
				buf.append(HexUtils.bytesToString(records[i]));
			}
		}
		return buf.toString();
	}

	public void setUID(byte[] uid) {
		LOG.debug("Old uid: " + byteArrayToString(this.uId) + " new uid:"
				+ byteArrayToString(uid));
		this.uId = uid;
	}

	public byte[] getUID() {
		return this.uId;
	}

	/**
	 * Appends each byte as a signed decimal number with no separator, so 0xFF becomes "-1".
	 */
	private String byteArrayToString(byte[] input) {
		StringBuilder sb = new StringBuilder();
		for (byte b : input)
			sb.append(b);
		return sb.toString();
	}

	public String toString() {
		return "MockRTACardReader [uId=" + Arrays.toString(uId) + "]"
				+ "\n" + getCSCBytes();
	}

	public Sak getSak() {
		return Sak.MIFARE_CLASSIC;
	}

	public byte[] sendCommandToDesfireEV1(byte commandCode, byte[] commandData)
			throws IOException {
		throw new UnsupportedOperationException(
				"This mock does not implement sendCommandToDesfireEV1");
	}

	public void logCardData() {
		LOGGER.debug(getCSCBytes());
	}

	@Override
	public void setMockErrors() {
		System.out.print("Tear on read [enter 'y' or 'n'? (default=y): ");
		// Any answer starting with "y", including the default, makes this false and so registers a
		// read tear; other answers register a write tear.
		boolean tearOnWrite = !ConsoleUtilities.getUserString("y").startsWith("y");
		System.out.print("Sector to tear on (default=1): ");
		int tearSector = ConsoleUtilities.getUserInt(1);
		System.out.print("Record to tear on (default=1): ");
		int tearRecord = ConsoleUtilities.getUserInt(1);
		System.out.print("Bytes before tear (default=5): ");
		int bytesBeforeTear = ConsoleUtilities.getUserInt(5);
		addCardTear(new MockCardTear(tearOnWrite, tearSector, tearRecord, bytesBeforeTear));
	}

	/**
	 * Loads a DPS hex data string into the three data blocks of every
	 * sector after the first one.
	 * 
	 * @param data
	 */
	public void injectDPSData(String data) {
		// Index into the hex string; each record takes 32 characters, and the string must cover
		// every sector or substring throws StringIndexOutOfBoundsException.
		int data_idx = 0;

		// Starts at sector 1, so sector 0 and record 1's application list are left as they are;
		// with nine applications this fills 8 sectors times 3 records, needing 768 characters.
		for (int app = 1; app < applications.size(); app++) {
			int block = app * 4;
			int block_idx = block;
			// Stops before block + 3, so the sector trailer and its keys are never replaced.
			while (block_idx < (block + 3)) {
				String strData = data.substring(data_idx, data_idx + 32);
				records[block_idx] = DatatypeConverter
						.parseHexBinary(strData);
				block_idx++;
				data_idx += 32;
			}
		}
	}

	public long getTimeOnReader() {
		// Always reports zero time on the reader.
		return 0;
	}

	@Override
	public TrmResponses getTrmResponses() {
		// Returns null; callers must handle the absence of TrmResponses from this mock.
		return null;
	}
	
}
