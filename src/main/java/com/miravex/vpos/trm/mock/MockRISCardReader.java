/*
 * Simulates a DESFire card for terminal tests. It loads an 832-byte image from a classpath
 * resource and splits it into a core file and a t-purse file. sendCommandToDesfireEV1 answers
 * DESFire EV1 commands. A two-pass authentication first sets keyCipher and then derives
 * sessionCipher, which later MACs every read and checks every write. read and write touch the file
 * chosen by the last read or write command, and they throw a simulated card removal when a queued
 * tear matches a record they cover. init resets keys, flags and terminal attributes, so key-index
 * switches and attribute overrides must be applied after it.
 */
package com.miravex.vpos.trm.mock;

import static javax.xml.bind.DatatypeConverter.printHexBinary;

import com.miravex.devicecommons.ConsoleUtilities;
import com.miravex.devicecommons.card.DesfireResponseCode;
import com.miravex.devicecommons.card.app.CardApp;
import com.miravex.devicecommons.card.app.DesFireApp;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.mediatype.Sak;
import com.miravex.devicecommons.card.security.DesFireRandomNumberHelper;
import com.miravex.devicecommons.security.TripleDesCipher;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.cardapplication.CardApplications;
import com.miravex.vpos.trm.CardReader;
import com.miravex.vpos.trm.DesfireEv1Apdu;
import com.miravex.vpos.trm.ExtTerminalAttributes;
import com.miravex.vpos.trm.HexUtils;
import com.miravex.vpos.trm.Iso7816Apdu;
import com.miravex.vpos.trm.TrmResponses;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mock DESFire card reader holding RIS core and T-Purse application data.
 *
 */
public class MockRISCardReader extends MockCardReader {
	private static final Logger LOG = LoggerFactory.getLogger(MockRISCardReader.class);
	
	private static final int PAGES_PER_TPURSE = 2;
	private static final int PAGES_PER_CORE = 50;
	/**
	 * The image holds 52 records of 16 bytes: records 0-49 are the core file (800 bytes) and
	 * records 50-51 the t-purse file (32 bytes), 832 bytes in all.
	 */
	private static final int PAGES_PER_CARD = PAGES_PER_TPURSE + PAGES_PER_CORE;
	private static final int BYTES_PER_PAGE = 16;
	private static final int APP_141_RIS_CORE_FILE_NO = 0;
	private static final int APP_143_RIS_TPURSE_FILE_NO = 2;

	/**
	 * Largest data chunk returned in one read frame; longer reads continue through
	 * additional-frame commands.
	 */
	private static final int MAX_SEND_BYTES = 56;
	/**
	 * Number of MAC bytes appended to the final read frame and expected after the data of a write
	 * command.
	 */
	private static final int MAC_BYTES = 4;

	/**
	 * Classpath resources loaded by the constructor, initFactoryCard and initInitializedCard; each
	 * must decode to exactly 832 bytes or init throws.
	 */
	private static final String RIS_DEFAULT_DATA = "MockRISCardData.txt";
	private static final String RIS_FACTORY_DATA = "MockRISCard_Blank.txt";
	private static final String RIS_INITIALIZED_DATA = "MockRISCard_Initialized.txt";
		
	/**
	 * Seven-byte UID reported to the listener in waitForCard; setUID replaces it.
	 */
	private byte[] uId = { 1, 2, 3, 4, 5, 6, 7 };
	private List<CardApp> appIdList = new ArrayList<CardApp>();
	private CardApplications cardApps;
	private byte[] cardApp141DataRISCore;
	private byte[] cardApp143DataRISTPurse;
	private CardReader.Callback listener;
	/**
	 * Maps DESFire file number (0 core, 2 t-purse) to the live byte array that read and write
	 * operate on.
	 */
	private HashMap<Integer, byte[]> files;
	/**
	 * Maps the key number sent in the first authentication pass to a 24-byte 3DES key; the
	 * numbering depends on whether usePICCKeyIndexes or useSAMKeyIndexes was called last.
	 */
	private HashMap<Integer, byte[]> keys;
	private final static long TIME_ON_READER = 0;
	private ExtTerminalAttributes extTerminalAttributes;

	private TripleDesCipher keyCipher;
	private TripleDesCipher sessionCipher;
	/**
	 * File number taken from the last read or write command; select and change-key set it to -1.
	 */
	private int fileRequested;
	private byte[] pcdRndA;
	private byte[] piccRndB;
	private byte[] piccRndBP;

	/**
	 * True while a read still has frames to send; it decides whether an additional-frames command
	 * continues a read or completes authentication.
	 */
	private boolean reading;
	/**
	 * Accumulates all bytes sent so far for the current read, so its length gives both the next
	 * offset and the point at which the read is complete.
	 */
	private byte[] bytesRead;
	private int bytesRequested;
	private int readOffset;

	private List<String> recordDescriptors;
	/**
	 * Flags that let a test model a card at different set-up stages; sendCommandToDesfireEV1 reads
	 * and updates them as applications, files and keys are created or changed.
	 */
	private boolean cscHasApps;
	private boolean piccMasterFactoryKey;
	private boolean appMasterFactoryKey;
	private boolean cscMasterAppSelected;
	private boolean filesCreated;
	
	/**
	 * Canned replies; the flags above choose between the populated and blank variants.
	 */
	private static final byte[] GET_APPLICATIONS_RESPONSE = { 0x00, 0x01, 0x00, 0x00, (byte) 0x91, 0x00 };
	private static final byte[] GET_FILES_RESPONSE = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, (byte) 0x91, 0x00 };
	private static final byte[] GET_KEY_SETTINGS_RESPONSE = { 0x00, 0x0B, 0x01, (byte) 0x91, 0x00 };
	private static final byte[] GET_BLANK_APPLICATIONS_RESPONSE = { 0x01, (byte) 0x91, 0x00 };
	private static final byte[] GET_BLANK_FILES_RESPONSE = { (byte) 0x91, 0x00 };
	
	private static final byte[] DEFAULT_PICC_MASTER_KEY  = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	private static final byte[] MIAMI_PICC_MASTER_KEY    = { 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11 };
	static final byte[] MIAMI_RIS_APP_MASTER_KEY    = { 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22 };
	private static final byte[] MIAMI_READ_KEY           = { 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33, 0x33 };
	private static final byte[] MIAMI_APP_141_WRITE_KEY  = { 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44, 0x44 };
	private static final byte[] MIAMI_APP_143_WRITE_KEY  = { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55 };
	
	/**
	 * Key numbers used as keys of the keys map; several constants share a value, so the same
	 * number means a different key under the PICC and SAM numberings.
	 */
	private static final int PICC_MASTER_KEY_INDEX = 0;
	private static final int MIAMI_PICC_MASTER_KEY_INDEX = 1;
	static final int MIAMI_RIS_APP_MASTER_KEY_INDEX = 2;
	private static final int MIAMI_APP_141_WRITE_KEY_INDEX = 2;
	private static final int MIAMI_APP_141_WRITE_KEY_SAM_INDEX = 4;
	private static final int MIAMI_APP_143_WRITE_KEY_INDEX = 4;
	private static final int MIAMI_APP_143_WRITE_KEY_SAM_INDEX = 8;
	private static final int MIAMI_READ_KEY_SAM_INDEX = 5;
	private static final int MIAMI_READ_KEY_INDEX = 1;
	
	/**
	 * The two applications are added once here; init reuses appIdList on every reload, so calling
	 * init again does not duplicate them.
	 */
	public MockRISCardReader() {
		appIdList.add(new DesFireApp(DesFireAppType.MPC_RIS_R));
		appIdList.add(new DesFireApp(DesFireAppType.MPC_RIS_T));
		init(RIS_DEFAULT_DATA);
	}	
	
	public void initFactoryCard() {
		init(RIS_FACTORY_DATA);
	}	
	
	public void initInitializedCard() {
		init(RIS_INITIALIZED_DATA);
	}

	@Override
	public void setExtTerminalAttributes(ExtTerminalAttributes extTerminalAttributes) {
		this.extTerminalAttributes = extTerminalAttributes;
	}
	
	/**
	 * Rebuilds the whole card state from a resource; any earlier key-index choice, flag change or
	 * setExtTerminalAttributes call is lost.
	 */
	private void init(String filepath) {
		byte[] data = readCardData(this.getClass().getClassLoader(), filepath);
		// A missing resource or a wrong size fails fast, so a bad image cannot be split at the
		// wrong boundary.
		if (data == null || data.length != ((PAGES_PER_CARD) * BYTES_PER_PAGE)) {
			throw new RuntimeException("CANNOT USE RIS CARD DATA (" + filepath + ") - invalid!");
		}
		// Bytes 0-799 become the core file and bytes 800-831 the t-purse file.
		cardApp141DataRISCore = Arrays.copyOfRange(data, 0, PAGES_PER_CORE * BYTES_PER_PAGE);
		cardApp143DataRISTPurse = Arrays.copyOfRange(data, (PAGES_PER_CORE * BYTES_PER_PAGE), (PAGES_PER_CARD * BYTES_PER_PAGE));
		List<CardApp> sams = new ArrayList<>();
		sams.add(new DesFireApp(DesFireAppType.MPC_0));
		sams.add(new DesFireApp(DesFireAppType.MPC_RIS_T));
		sams.add(new DesFireApp(DesFireAppType.MPC_RIS_R));
		// The SAM list holds a third type besides the two applications; initCard throws on any
		// application whose type is neither of the two RIS types.
		cardApps = new CardApplications(appIdList, sams, null);
		initSectorDescriptors();
		initCard();
		// Starts with the PICC numbering, the same map that usePICCKeyIndexes builds.
		keys = new HashMap<>();
		keys.put(PICC_MASTER_KEY_INDEX, DEFAULT_PICC_MASTER_KEY);
		keys.put(MIAMI_READ_KEY_INDEX, MIAMI_READ_KEY);
		keys.put(MIAMI_APP_141_WRITE_KEY_INDEX, MIAMI_APP_141_WRITE_KEY);
		keys.put(MIAMI_APP_143_WRITE_KEY_INDEX, MIAMI_APP_143_WRITE_KEY);		
		files = new HashMap<>();
		files.put(APP_141_RIS_CORE_FILE_NO, cardApp141DataRISCore);
		files.put(APP_143_RIS_TPURSE_FILE_NO, cardApp143DataRISTPurse);
		reading = false;
		
		// Fixed attributes passed to the listener on card detection, replacing any set earlier.
		extTerminalAttributes = new ExtTerminalAttributes();
		extTerminalAttributes.setMerchantId("ENGINEERING-TEST");
		extTerminalAttributes.setMerchantType("ENGINEERING-MOCK-RIS");
		extTerminalAttributes.setTerminalId("MockRISCardReader");
		extTerminalAttributes.setProcessingCode("0");
		extTerminalAttributes.setPosEntryMode("0");
		extTerminalAttributes.setAuthorizationIdResponse("0");
		extTerminalAttributes.setDateCutoverTime("0");
		
		// A reload models a card that already has applications but no created files and no factory
		// keys pending.
		cscHasApps = true;
		piccMasterFactoryKey = false;
		appMasterFactoryKey = false;
		cscMasterAppSelected = false;
		filesCreated = false;
	}
	
	private void initSectorDescriptors() {
		// One label per 16-byte record, in image order: 50 core labels, then 2 t-purse labels,
		// used only by the human-readable dump.
		recordDescriptors = new ArrayList<>();
		// Core
		recordDescriptors.add(String.format("%2d | %-12s",  0, "DIO[0]"));
		recordDescriptors.add(String.format("%2d | %-12s",  1, "DIOExt[0]"));
		recordDescriptors.add(String.format("%2d | %-12s",  2, "TAPO[0]"));
		recordDescriptors.add(String.format("%2d | %-12s",  3, "PHPO[0]"));
		recordDescriptors.add(String.format("%2d | %-12s",  4, "PIO[0]"));
		recordDescriptors.add(String.format("%2d | %-12s",  5, "PIOExt[0]"));
		recordDescriptors.add(String.format("%2d | %-12s",  6, "PIO[1]"));
		recordDescriptors.add(String.format("%2d | %-12s",  7, "PIOExt[1]"));
		recordDescriptors.add(String.format("%2d | %-12s",  8, "PIOExt[2]"));
		recordDescriptors.add(String.format("%2d | %-12s",  9, "PIOExt[3]"));
		recordDescriptors.add(String.format("%2d | %-12s", 10, "PIOExt[4]"));
		recordDescriptors.add(String.format("%2d | %-12s", 11, "PIOExt[5]"));
		recordDescriptors.add(String.format("%2d | %-12s", 12, "SVHO[0]"));
		recordDescriptors.add(String.format("%2d | %-12s", 13, "SVHO[1]"));
		recordDescriptors.add(String.format("%2d | %-12s", 14, "SVHO[2]"));
		recordDescriptors.add(String.format("%2d | %-12s", 15, "SVHO[3]"));
		recordDescriptors.add(String.format("%2d | %-12s", 16, "SVHO[4]"));
		recordDescriptors.add(String.format("%2d | %-12s", 17, "SVHO[5]"));
		recordDescriptors.add(String.format("%2d | %-12s", 18, "THO[0]"));
		recordDescriptors.add(String.format("%2d | %-12s", 19, "THO[1]"));
		recordDescriptors.add(String.format("%2d | %-12s", 20, "THO[2]"));
		recordDescriptors.add(String.format("%2d | %-12s", 21, "THO[3]"));
		recordDescriptors.add(String.format("%2d | %-12s", 22, "THO[4]"));
		recordDescriptors.add(String.format("%2d | %-12s", 23, "THO[5]"));
		recordDescriptors.add(String.format("%2d | %-12s", 24, "THO[6]"));
		recordDescriptors.add(String.format("%2d | %-12s", 25, "THO[7]"));
		recordDescriptors.add(String.format("%2d | %-12s", 26, "THO[8]"));
		recordDescriptors.add(String.format("%2d | %-12s", 27, "THO[9]"));
		recordDescriptors.add(String.format("%2d | %-12s", 28, "THO[10]"));
		recordDescriptors.add(String.format("%2d | %-12s", 29, "THO[11]"));
		recordDescriptors.add(String.format("%2d | %-12s", 30, "THO[12]"));
		recordDescriptors.add(String.format("%2d | %-12s", 31, "THO[13]"));
		recordDescriptors.add(String.format("%2d | %-12s", 32, "THO[14]"));
		recordDescriptors.add(String.format("%2d | %-12s", 33, "THO[15]"));
		recordDescriptors.add(String.format("%2d | %-12s", 34, "Products[0]"));
		recordDescriptors.add(String.format("%2d | %-12s", 35, "ProdExt[0]"));
		recordDescriptors.add(String.format("%2d | %-12s", 36, "Products[1]"));
		recordDescriptors.add(String.format("%2d | %-12s", 37, "ProdExt[1]"));
		recordDescriptors.add(String.format("%2d | %-12s", 38, "Products[2]"));
		recordDescriptors.add(String.format("%2d | %-12s", 39, "ProdExt[2]"));
		recordDescriptors.add(String.format("%2d | %-12s", 40, "Products[3]"));
		recordDescriptors.add(String.format("%2d | %-12s", 41, "ProdExt[3]"));
		recordDescriptors.add(String.format("%2d | %-12s", 42, "Products[4]"));
		recordDescriptors.add(String.format("%2d | %-12s", 43, "ProdExt[4]"));
		recordDescriptors.add(String.format("%2d | %-12s", 44, "Products[5]"));
		recordDescriptors.add(String.format("%2d | %-12s", 45, "ProdExt[5]"));
		recordDescriptors.add(String.format("%2d | %-12s", 46, "Products[6]"));
		recordDescriptors.add(String.format("%2d | %-12s", 47, "ProdExt[6]"));
		recordDescriptors.add(String.format("%2d | %-12s", 48, "Products[7]"));
		recordDescriptors.add(String.format("%2d | %-12s", 49, "ProdExt[7]"));
		// T.Purse
		recordDescriptors.add(String.format("%2d | %-12s", 50, "TPurse[0]"));
		recordDescriptors.add(String.format("%2d | %-12s", 51, "TPurse[1]"));
	}
	
	/**
	 * Hands the application objects the arrays loaded by init; the two RIS types get the core and
	 * t-purse data respectively.
	 */
	private void initCard() {
		for (CardApplication app : cardApps) {
			if (app.getAppType() == DesFireAppType.MPC_RIS_R) {
				app.setAppData(cardApp141DataRISCore);
			} else if (app.getAppType() == DesFireAppType.MPC_RIS_T) {
				app.setAppData(cardApp143DataRISTPurse);
			} else {
				LOG.error("initCard failed unsupported card Application {}", app.getAppType());
				throw new UnsupportedOperationException("initCard failed unsupported card Application");
			}
		}
	}
	
	@Override
	public void setListener(CardReader.Callback listener) {
		this.listener = listener;
	}

	/**
	 * setListener must have been called first, because the listener is used without a null check;
	 * select only logs and returns true.
	 */
	@Override
	public void waitForCard() {
		try {
			select(byteArrayToString(uId));
		} catch (IOException e) {
			LOG.error("CANNOT SELECT MOCK CARD", e);
		}
		listener.mifareCardDetected(uId, getSak().getSakValue(), null, extTerminalAttributes);
	}
	
	/**
	 * A buffer of exactly 832 bytes is taken as a full image and replaces both files, with no tear
	 * check. Any other length is written into fileRequested starting at offset i.
	 */
	@Override
	public boolean write(int i, byte[] bytes) throws IOException {
		if (bytes.length == (cardApp141DataRISCore.length + cardApp143DataRISTPurse.length)) {
			byte[] subArray;
			subArray = ArrayUtils.subarray(bytes, 0, files.get(APP_141_RIS_CORE_FILE_NO).length);
			files.put(APP_141_RIS_CORE_FILE_NO, subArray);
			// The core array has just been replaced by an 800-byte slice, so this takes bytes 800
			// to the end as the t-purse file.
			subArray = ArrayUtils.subarray(bytes, files.get(APP_141_RIS_CORE_FILE_NO).length, bytes.length);
			files.put(APP_143_RIS_TPURSE_FILE_NO, subArray);
		} else {
			// Example: i = 20 with 40 bytes gives a last index of 59, logged as record 1 byte 4 to
			// record 3 byte 11.
			int bytesLastIndex = bytes.length + i - 1;
			LOG.debug("Writing app #:" + fileRequested + " bytes[" + i + ":" + bytesLastIndex + "]");
			logWrite(i / BYTES_PER_PAGE, i % BYTES_PER_PAGE, bytesLastIndex / BYTES_PER_PAGE, bytesLastIndex % BYTES_PER_PAGE);
			// The tear check runs before any byte is copied, so a torn write leaves the file
			// unchanged.
			if (getNextWriteTear(i, bytes.length) != null) {
				throw new IOException("SCARD_W_REMOVED_CARD");
			}
			int bytesIndex = 0;
			// Copies in place into the existing array, so the data seen through files changes
			// immediately.
			for (int fileIndex = i; fileIndex < bytes.length + i; fileIndex++) {
				files.get(fileRequested)[fileIndex] = bytes[bytesIndex++];
			}
			LOG.debug("New Data: [" + i + ":" + bytesLastIndex + "] 0x" + printHexBinary(bytes));
		}
		return true;
	}

	@Override
	public byte[] read(int fileOffset, int bytesToRead) throws IOException {
		// Inclusive last index; for example offset 32 and 16 bytes give 47, and the slice below
		// ends at 48.
		int bytesLastIndex = bytesToRead + fileOffset-1;
		LOG.debug("Reading app #:" + fileRequested + " bytes[" + fileOffset + ":" + bytesLastIndex + "]");
		logRead(fileOffset / BYTES_PER_PAGE, fileOffset % BYTES_PER_PAGE, bytesLastIndex / BYTES_PER_PAGE, bytesLastIndex % BYTES_PER_PAGE);
		// A tear also clears the reading flag, so the next additional-frames command is treated as
		// an authentication pass, not a read continuation.
		if (getNextReadTear(fileOffset, bytesToRead) != null) {
			reading = false;
			throw new IOException("SCARD_W_REMOVED_CARD");
		}
		// ArrayUtils.subarray clamps the end to the array length, so a request past the end
		// returns fewer bytes.
		byte[] tmp = ArrayUtils.subarray(files.get(Integer.valueOf(fileRequested)), fileOffset, bytesLastIndex + 1);
		LOG.debug("Read [" + fileOffset + ":" + bytesLastIndex + "]: " + printHexBinary(tmp));
		return tmp;
	}

	private MockCardTear getNextReadTear(int fileOffset, int bytesToRead) {
		return getNextTear(false, fileOffset, bytesToRead);
	}
	
	private MockCardTear getNextWriteTear(int fileOffset, int bytesToWrite) {
		return getNextTear(true, fileOffset, bytesToWrite);
	}
	
	/**
	 * Visits one offset per record touched. For example, offset 20 with 40 bytes visits offsets
	 * 20, 32 and 48, which are records 1, 2 and 3, and stops at 64. A t-purse record is shifted by
	 * 50, so its record 0 becomes 50. Each pending tear found is popped, and the last one popped
	 * is returned, so a non-null result means at least one tear matched.
	 */
	private MockCardTear getNextTear(boolean isWrite, int fileOffset, int bytesToProcess) {
		int cardRecord;
		MockCardTear tear = null;
		// each step moves to the start of the next record within the file
		for (int offset = fileOffset; offset < fileOffset + bytesToProcess; offset = (offset / BYTES_PER_PAGE + 1) * BYTES_PER_PAGE) {
			cardRecord = offset/BYTES_PER_PAGE;
			// Adjust record to continue index after app 141
			if (fileRequested == APP_143_RIS_TPURSE_FILE_NO) {
				cardRecord += cardApp141DataRISCore.length/BYTES_PER_PAGE;
			}
			// check if next record indicates a tear
			if (pendingTear(isWrite, cardRecord)) {
				tear = popCardTear(isWrite, cardRecord);
				LOG.error("Tear occured on record " + cardRecord);
			}
		}
		return tear;
	}

	private void logWrite(int startRecord, int startByte, int endRecord, int endByte) {
		logCardInteraction(true, startRecord, startByte, endRecord, endByte);
	}

	private void logRead(int startRecord, int startByte, int endRecord, int endByte) {
		logCardInteraction(false, startRecord, startByte, endRecord, endByte);
	}

	private void logCardInteraction(boolean isWrite, int startRecord, int startByte, int endRecord, int endByte) {
		String action;
		if (isWrite) {
			action = "Writing";
		} else {
			action = "Reading";
		}
		// Adjust record to continue index after app 141
		if (fileRequested == APP_143_RIS_TPURSE_FILE_NO) {
			// Example: a t-purse access at offset 16 through 31 is logged as record 51 bytes 0 to
			// 15, matching the numbering used by getNextTear and setMockErrors.
			int offset = cardApp141DataRISCore.length/BYTES_PER_PAGE;
			startRecord += offset;
			endRecord += offset;
			LOG.info(action + " app #" + fileRequested + " record indicies continue at record [" + offset + "] after APP 141");
		}
		LOG.info(action + " record[" + startRecord + "]byte[" + startByte + "]:record[" + endRecord + "]byte[" + endByte+"]");
	}
	
	@Override
	public boolean authenticateA(int keyLocation, byte[] key) throws IOException {
		throw new UnsupportedOperationException("This mock does not implement miFare Classic protocal");
	}

	@Override
	public boolean authenticateB(int keyLocation, byte[] key) throws IOException {
		throw new UnsupportedOperationException("This mock does not implement miFare Classic protocal");
	}	
	
	@Override
	public byte[] tranceive(byte[] command) throws IOException {
		throw new UnsupportedOperationException("This mock does not implement 7816 cards");
	}
	
	@Override
	public byte[] sendIso7816CommandApdu(Iso7816Apdu iso7816Apdu) {
		throw new UnsupportedOperationException("This mock does not implement 7816 cards");
	}
	
	/**
	 * Only logs; the uid argument is ignored and success is reported.
	 */
	@Override
	public boolean select(String uid) throws IOException {
		LOG.info("Selecting mock card ");
		return true;
	}	

	@Override
	public void dumpData() {
		LOG.debug(getCSCBytes(true));
	}

	@Override
	public String getCSCBytes() {
		return getCSCBytes(false);
	}

	/**
	 * Dumps the files in the map's iteration order. In human-readable form, recordsProcessed
	 * carries the record count across files, so the labels continue numbering from one file to the
	 * next.
	 */
	public String getCSCBytes(boolean humanReadable) {
		StringBuilder sb = new StringBuilder();
		int recordsProcessed = 0;
		int recordsToProcess;
		for (Map.Entry<Integer, byte[]> entry : files.entrySet()) {
			if (humanReadable) {
				String hexStr = printHexBinary(entry.getValue());
				// Two hex characters per byte, so the 800-byte core file gives 1600 characters,
				// which is 50 records.
				recordsToProcess = hexStr.length() / (BYTES_PER_PAGE*2);
				sb.append(getCSCBytesHumanReadable(hexStr, recordsProcessed));
				recordsProcessed += recordsToProcess;
			} else {
				sb.append(printHexBinary(entry.getValue()));
			}
		}
		return sb.toString();		
	}
	
	/**
	 * Splits the hex string into 32-character rows, one per 16-byte record. A trailing partial row
	 * is left out, and rows beyond the label list get no label.
	 */
	private String getCSCBytesHumanReadable(String cscBytesStr, int recordsProcessed) {
		StringBuilder sb = new StringBuilder();
		int index = 0;
		int start = 0;
		int end = BYTES_PER_PAGE*2;
		// 32 hex chars represent 16 bytes
		while (start + end - 1 < cscBytesStr.length()) {
			// Labels are looked up by global record number, which is index plus the records of
			// files already dumped.
			if (recordDescriptors.size() > (index+recordsProcessed)) {
				sb.append(recordDescriptors.get(index + recordsProcessed) + " - ");
			}
			sb.append(cscBytesStr.substring(start, start + end));
			sb.append("\r\n");
			start += end;
			++index;
		}
		return sb.toString();
	}

	/**
	 * The error-count and error-record accessors only log and return zero; tears added through
	 * setMockErrors are the only fault injection this mock uses.
	 */
	@Override
	public int getWriteErrorCount() {
		LOG.error("getWriteErrorCount: Error Mock RIS card only supports card tears, request ignored");
		return 0;
	}

	@Override
	public void setWriteErrorCount(int writeErrorCount) {
		LOG.error("setWriteErrorCount: Error Mock RIS card only supports card tears, request ignored");
	}

	@Override
	public int getWriteErrorRecord() {
		LOG.error("getWriteErrorRecord: Error Mock RIS card only supports card tears, request ignored");
		return 0;
	}

	@Override
	public void setWriteErrorRecord(int writeErrorRecord) {
		LOG.error("setWriteErrorRecord: Error Mock RIS card only supports card tears, request ignored");
	}
	
	@Override
	public int getReadErrorCount() {
		LOG.error("getReadErrorCount: Error Mock RIS card only supports card tears, request ignored");
		return 0;
	}

	@Override
	public void setReadErrorCount(int readErrorCount) {
		LOG.error("setReadErrorCount: Error Mock RIS card only supports card tears, request ignored");
	}

	@Override
	public void setReadErrorRecord(int readErrorRecord) {
		LOG.error("setReadErrorRecord: Error Mock RIS card only supports card tears, request ignored");
	}

	/**
	 * The new array is stored as given and is reported to the listener on the next waitForCard.
	 */
	@Override
	public void setUID(byte[] uid) {
		LOG.debug("Old uid: " + byteArrayToString(this.uId) + " new uid:" + byteArrayToString(uid));
		this.uId = uid;
	}	

	@Override
	public byte[] getUID() {
		return uId;
	}
	
	/**
	 * Appends the signed decimal value of each byte with no separator, so {1, 2, 3} gives "123"
	 * and a negative byte adds a minus sign.
	 */
	private String byteArrayToString(byte[] array) {
		StringBuilder sb = new StringBuilder();
		for (byte b : array)
			sb.append(b);
		return sb.toString();
	}
		
	@Override
	public String toString() {
		return "MockRISCardReader [uId=" + Arrays.toString(uId) + "]\n" + getCSCBytes(false);
	}
	
	@Override
	public Sak getSak() {
		return Sak.DESFIRE;
	}

	/**
	 * Reader-side (SAM) numbering: the read key is at index 5 instead of 1, the write keys at 4
	 * and 8 instead of 2 and 4, and the extra master keys are loaded.
	 */
	public void useSAMKeyIndexes() {
		// In this numbering, index 1 holds the PICC master key rather than the read key, index 2
		// holds the application master key rather than the core write key, and index 4 holds the
		// core write key rather than the t-purse write key.
		keys = new HashMap<>();
		keys.put(PICC_MASTER_KEY_INDEX, DEFAULT_PICC_MASTER_KEY);
		keys.put(MIAMI_PICC_MASTER_KEY_INDEX, MIAMI_PICC_MASTER_KEY);
		keys.put(MIAMI_RIS_APP_MASTER_KEY_INDEX, MIAMI_RIS_APP_MASTER_KEY);
		keys.put(MIAMI_READ_KEY_SAM_INDEX, MIAMI_READ_KEY);
		keys.put(MIAMI_APP_141_WRITE_KEY_SAM_INDEX, MIAMI_APP_141_WRITE_KEY);
		keys.put(MIAMI_APP_143_WRITE_KEY_SAM_INDEX, MIAMI_APP_143_WRITE_KEY);
	}
	
	/**
	 * Restores the numbering that init sets up, dropping the extra master keys.
	 */
	public void usePICCKeyIndexes() {
		keys = new HashMap<>();
		keys.put(PICC_MASTER_KEY_INDEX, DEFAULT_PICC_MASTER_KEY);
		keys.put(MIAMI_READ_KEY_INDEX, MIAMI_READ_KEY);
		keys.put(MIAMI_APP_141_WRITE_KEY_INDEX, MIAMI_APP_141_WRITE_KEY);
		keys.put(MIAMI_APP_143_WRITE_KEY_INDEX, MIAMI_APP_143_WRITE_KEY);
	}
	
	/**
	 * Replaces the key at number 0, so a later authentication with key 0 must use the other master
	 * key.
	 */
	public void useMiamiMasterKey() {
		keys.remove(PICC_MASTER_KEY_INDEX);
		keys.put(PICC_MASTER_KEY_INDEX, MIAMI_PICC_MASTER_KEY);
	}
	
	/**
	 * Tests set these flags to pick the card stage that sendCommandToDesfireEV1 simulates.
	 */
	public boolean getCscHasApps() {
		return cscHasApps;
	}

	public void setCscHasApps(boolean cscHasApps) {
		this.cscHasApps = cscHasApps;
	}

	public boolean getPiccMasterFactoryKey() {
		return piccMasterFactoryKey;
	}

	public void setPiccMasterFactoryKey(boolean piccMasterFactoryKey) {
		this.piccMasterFactoryKey = piccMasterFactoryKey;
	}

	public boolean getAppMasterFactoryKey() {
		return appMasterFactoryKey;
	}

	public void setAppMasterFactoryKey(boolean appMasterFactoryKey) {
		this.appMasterFactoryKey = appMasterFactoryKey;
	}

	public boolean getCscMasterAppSelected() {
		return cscMasterAppSelected;
	}

	public void setCscMasterAppSelected(boolean cscMasterAppSelected) {
		this.cscMasterAppSelected = cscMasterAppSelected;
	}

	public boolean getFilesCreated() {
		return filesCreated;
	}

	public void setFilesCreated(boolean filesCreated) {
		this.filesCreated = filesCreated;
	}

	/**
	 * Dispatches on the command byte. An additional-frames command goes to the authentication
	 * second pass when no read is in progress and to read continuation otherwise, so the reading
	 * flag must be kept accurate. A command that matches none of the branches leaves response
	 * null.
	 */
	@Override
	public byte[] sendCommandToDesfireEV1(byte command, byte[] data) throws IOException {
		byte[] response = null;
		if (data != null) {
			LOG.debug("received 0x" + DatatypeConverter.printHexBinary(data));
		}
		if (DesfireEv1Apdu.isGetApplicationIdsCommand(command)) {
			// With cscHasApps false the card reports no applications, the state a test uses before
			// simulating application creation.
			response = cscHasApps ? GET_APPLICATIONS_RESPONSE : GET_BLANK_APPLICATIONS_RESPONSE;
			
		} else if (DesfireEv1Apdu.isSelectCommand(command)) {
			LOG.info("SELECT DESFIRE EV1");
			// Data of three zero bytes selects the master application; any other value selects an
			// application, which fails when the card has none.
			if (Arrays.equals(new byte[3], data)) {
				LOG.info("Selected master application");
				response = DesfireResponseCode.SUCCESS.getValue();
				cscMasterAppSelected = true;
			} else if (!cscHasApps) {
				LOG.error("Could not select application");
				response = DesfireResponseCode.INTEGRITY_ERROR.getValue();
			} else {
				cscMasterAppSelected = false;
				response = DesfireResponseCode.SUCCESS.getValue();
			}
			// Selecting clears the authentication challenge and any read in progress, so a new
			// authentication must follow.
			piccRndB = null;
			bytesRequested = 0;
			bytesRead = null;
			reading = false;
			fileRequested = -1;
			
		} else if (DesfireEv1Apdu.isFirstPassAuthCommand(command)) {
			LOG.info("AUTH 1st PASS");
			response = processAuthFirstPass(data);
			
		} else if (isAuthSecondPass(command)) {
			LOG.info("AUTH 2nd PASS");
			if (cscMasterAppSelected) {
				// Models a single failed attempt with the factory key: the flag is cleared, so the
				// next second pass goes through normal processing.
				if (piccMasterFactoryKey && cscHasApps) {
					response = DesfireResponseCode.AUTHENTICATION_ERROR.getValue();
					piccMasterFactoryKey = false;
				} else {
					response = processAuthSecondPass(data);
				}
			} else {
				// Same one-shot failure for the application master key, which applies only once
				// files exist.
				if (appMasterFactoryKey && filesCreated) {
					response = DesfireResponseCode.AUTHENTICATION_ERROR.getValue();
					appMasterFactoryKey = false;
				} else {
					response = processAuthSecondPass(data);
				}
			}
			
		}  else if (DesfireEv1Apdu.isGetKeySettingsCommand(command)) {
			LOG.info("GET KEY SETTINGS");
			response = GET_KEY_SETTINGS_RESPONSE;
			
		} else if (DesfireEv1Apdu.isChangeKeySettingsCommand(command)) {	
			LOG.info("CHANGE KEY SETTINGS");
			response = DesfireResponseCode.SUCCESS.getValue();
			
		} else if (DesfireEv1Apdu.isChangeKeyCommand(command)) {
			LOG.info("CHANGE KEY");
			// Changing a key clears the pending factory-key failure for whichever level, master or
			// application, is selected.
			if (cscMasterAppSelected) {
				piccMasterFactoryKey = false;
			} else {
				appMasterFactoryKey = false;
			}
			response = DesfireResponseCode.SUCCESS.getValue();
			// Unlike select, this does not clear the reading flag.
			piccRndB = null;
			bytesRequested = 0;
			bytesRead = null;
			fileRequested = -1;
			
		} else if (DesfireEv1Apdu.isCreateApplicationCommand(command)) {
			LOG.info("CREATE APPLICATION");
			// Creating an application succeeds only on a card without applications, and it leaves
			// the new application with its factory key pending.
			if (cscHasApps) {
				LOG.info("Cannot create application that already exists");
				response = DesfireResponseCode.INTEGRITY_ERROR.getValue();
			} else {
				cscHasApps = true;
				appMasterFactoryKey = true;
				response = DesfireResponseCode.SUCCESS.getValue();
			}
			
		} else if (DesfireEv1Apdu.isGetFileIdsCommand(command)) {
			LOG.info("GET FILE IDS");
			response = filesCreated ? GET_FILES_RESPONSE : GET_BLANK_FILES_RESPONSE;
			
		} else if (DesfireEv1Apdu.isCreateStandardFileCommand(command)) {
			LOG.info("CREATE FILES");
			// File creation always succeeds; afterwards GET FILE IDS reports files and a
			// factory-key authentication on the application is rejected once.
			filesCreated = true;
			response = DesfireResponseCode.SUCCESS.getValue();
			
		} else if (DesfireEv1Apdu.isReadCommand(command)) {
			LOG.info("READING DATA");
			response = processStartReadCommand(data);
		
		} else if (isContinueReadCommand(command)) {
			LOG.info("CONTINUE READING DATA");
			response = processContinueReadCommand(data);
					
		} else if (DesfireEv1Apdu.isWriteCommand(command)) {
			LOG.info("WRITING DATA");
			response = processWriteCommand(data);
			
		}
		// The encoded reply is logged before it is returned.
		LOG.info("sending: 0x" + DatatypeConverter.printHexBinary(response));
		
		return response;
	}

	@Override
	public void logCardData() {
		LOGGER.info("raw bytes: 0x{}", getCSCBytes(false));
		LOGGER.debug("human readable: \r\n{}", getCSCBytes(true));
	}
	
	/**
	 * Reads two console answers. Any answer not starting with 'y' makes the tear happen on write,
	 * and the record number uses the 0-51 numbering of getNextTear.
	 */
	@Override
	public void setMockErrors() {
		System.out.print("Tear on read? [enter 'y' or 'n'] (default=y): ");
		boolean tearOnWrite = !ConsoleUtilities.getUserString("y").startsWith("y");
		System.out.print("Record to tear on [enter 0 - " + (PAGES_PER_CORE-1) + " for core or " + PAGES_PER_CORE + "-" + (PAGES_PER_CARD-1) + " for t-purse]. (default=1): ");
		int record = ConsoleUtilities.getUserInt(1);
		addCardTear(new MockCardTear(tearOnWrite, record, 0));
	}

	/**
	 * Runs after processAuthFirstPass has set keyCipher, piccRndB and piccRndBP. The 16 decrypted
	 * bytes split into RndA (bytes 0-7) and the reader's RndB' (bytes 8-15). The reply is RndA'
	 * enciphered with the same key.
	 */
	private byte[] generateEncodeRndAP(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, Exception {
		byte[] decrypted = keyCipher.desfireReceive(data);
		// Any other length means the reader did not send exactly two 8-byte blocks, and
		// processAuthSecondPass turns the exception into a parameter error.
		if (decrypted.length != 16) {
			throw new Exception("Invalid encoding of decoding(RndARndB')");
		}
		pcdRndA = ArrayUtils.subarray(decrypted, 0, 8);
		byte[] pcdRndBP = ArrayUtils.subarray(decrypted, 8, 16);
		byte[] pcdRndAP = DesFireRandomNumberHelper.getRandPrime(pcdRndA);
		LOG.debug("PCD RndARndB': 0x" + printHexBinary(decrypted));
		LOG.debug("PCD RndA     : 0x" + printHexBinary(pcdRndA));
		LOG.debug("PCD RndA'    : 0x" + printHexBinary(pcdRndAP));
		LOG.debug("PCD RndB'    : 0x" + printHexBinary(pcdRndBP));
		LOG.debug("PICC RndB'   : 0x" + printHexBinary(piccRndBP));
		LOG.debug("PICC RndB    : 0x" + printHexBinary(piccRndB));
		// A mismatch with the expected RndB' is only logged; the exchange still returns RndA'.
		if (!Arrays.deepEquals(new Object[] { pcdRndBP }, new Object[] { piccRndBP })) {
			LOG.error("PICC RndB' != PCD RndB'");
		}
		byte[] encodeRndAP = keyCipher.encode(pcdRndAP);
		LOG.debug("encode(RandA') : 0x" + printHexBinary(encodeRndAP));
		return encodeRndAP;
	}

	/**
	 * Inputs longer than four bytes return 0. Example: {0x10, 0x01, 0x00} gives 0x10 + (0x01 << 8)
	 * = 272.
	 */
	private int littleEndianBytesToInt(byte[] bytes) {
		int result = 0;
		if (bytes.length > 4) {
			LOG.error("int can only hold 4 bytes!");
			return result;
		}
		for (int i = 0; i < bytes.length; ++i) {
			result += ((long) (bytes[i] & 0xFF)) << (8 * i);
		}
		return result;
	}

	/**
	 * Expects one byte, the key number, looked up in the keys map. The challenge RndB is a fixed
	 * value, so runs are repeatable. Any old session cipher is dropped, so reads and writes cannot
	 * proceed until the second pass succeeds.
	 */
	private byte[] processAuthFirstPass(byte[] data) {
		byte[] response;
		if (data != null && data.length == 1) {
			byte keyNumber = data[0];
			piccRndB = HexUtils.hexString2Bytes("1365F4CAB239823B");
			piccRndBP = DesFireRandomNumberHelper.getRandPrime(piccRndB);
			pcdRndA = null;
			LOG.debug("generated rndB : 0x" + printHexBinary(piccRndB));
			LOG.debug("generated rndBP: 0x" + printHexBinary(piccRndBP));
			try {
				LOG.debug("using key[" + keyNumber + "] ");
				keyCipher = new TripleDesCipher(keys.get((int)keyNumber));
				sessionCipher = null;
				byte[] encode = keyCipher.encode(piccRndB);
				LOG.debug("encode(rndB)    : 0x" + printHexBinary(encode));
				byte[] desfireEncode = keyCipher.desfireReceiveEncode(piccRndB);
				LOG.debug("rec encode(rndB): 0x" + printHexBinary(desfireEncode));
				// The enciphered RndB is followed by the additional-frames status, which tells the
				// reader to send the second pass.
				response = ArrayUtils.addAll(desfireEncode, DesfireResponseCode.ADDITIONAL_FRAMES.getValue());
			} catch (Exception e) {
				LOG.error("Error! rndB could not be encoded!!! ", e);
				response = DesfireResponseCode.PARAM_ERROR.getValue();
			}
		} else {
			LOG.error("Error! the data in the auth 1st pass is not a valid key index!");
			response = DesfireResponseCode.PARAM_ERROR.getValue();
		}
		return response;
	}

	/**
	 * Additional-frames commands are shared by authentication and read continuation; the reading
	 * flag separates them.
	 */
	private boolean isAuthSecondPass(byte command) {
		return DesfireEv1Apdu.isAdditionalFramesCommand(command) && !reading;
	}

	/**
	 * After answering the second pass, it builds the session key from the two challenges.
	 */
	private byte[] processAuthSecondPass(byte[] data) {
		byte[] response;
		try {
			byte[] rndARndBP = generateEncodeRndAP(data);
			response = ArrayUtils.addAll(rndARndBP, DesfireResponseCode.SUCCESS.getValue());
			byte[] pcdRndAFirstHalf = ArrayUtils.subarray(pcdRndA, 0, pcdRndA.length / 2);
			byte[] piccRndBFirstHalf = ArrayUtils.subarray(piccRndB, 0, piccRndB.length / 2);
			byte[] pcdRndASecondHalf = ArrayUtils.subarray(pcdRndA, pcdRndA.length / 2, pcdRndA.length);
			byte[] piccRndBSecondHalf = ArrayUtils.subarray(piccRndB, piccRndB.length / 2, piccRndB.length);
			// Interleaves halves: RndA bytes 0-3, RndB bytes 0-3, RndA bytes 4-7, RndB bytes 4-7,
			// giving 16 bytes.
			byte[] combinedRnd = ArrayUtils.addAll(pcdRndAFirstHalf, piccRndBFirstHalf);
			combinedRnd = ArrayUtils.addAll(combinedRnd, pcdRndASecondHalf);
			combinedRnd = ArrayUtils.addAll(combinedRnd, piccRndBSecondHalf);
			// add first 8 bytes to the end of the array
			byte[] first8Byte = ArrayUtils.subarray(combinedRnd, 0, 8);
			// Repeating the first 8 bytes gives the 24 bytes that TripleDesCipher takes here, the
			// same length as the stored keys.
			byte[] threeDesKey = ArrayUtils.addAll(combinedRnd, first8Byte);
			sessionCipher = new TripleDesCipher(threeDesKey);
		} catch (Exception e) {
			LOG.error("Error! rndA + rndB' could not be encoded. ", e);
			response = DesfireResponseCode.PARAM_ERROR.getValue();
		}
		return response;
	}

	/**
	 * Starts a read and sends the first frame of at most 56 bytes. Example: file 0, offset 0 and
	 * length 100 sends bytes 0-55 with an additional-frames status and sets reading; the
	 * continuation sends the remaining 44 bytes with the MAC.
	 */
	private byte[] processStartReadCommand(byte[] data) throws IOException {
		byte[] response;
		// first byte is file requested
		// second - fourth bytes are offset
		// fifth - seventh bytes requested
		if (data != null && data.length == 7) {
			// This also selects the file that read and write use until the next read or write
			// command or select.
			fileRequested = data[0];
			LOG.debug("File Requested: " + fileRequested);
			readOffset = littleEndianBytesToInt(ArrayUtils.subarray(data, 1, 4));
			LOG.debug("Data Offset: " + readOffset);
			bytesRequested = littleEndianBytesToInt(ArrayUtils.subarray(data, 4, 7));
			LOG.debug("Bytes Requested: " + bytesRequested + " (" + bytesRequested/16 + " pages)");
			// cannot read more than this at a time
			int bytesToRead = bytesRequested >= MAX_SEND_BYTES ? MAX_SEND_BYTES : bytesRequested;
			bytesRead = read(readOffset, bytesToRead);
			response = getReadCmdResponse(bytesRead);
		} else {
			LOG.error("Error! Invalid start read command received: 0x" + printHexBinary(data));
			response = DesfireResponseCode.PARAM_ERROR.getValue();
		}
		return response;
	}

	/**
	 * A read continuation is an additional-frames command received while a read is in progress.
	 */
	private boolean isContinueReadCommand(byte command) {
		return DesfireEv1Apdu.isAdditionalFramesCommand(command) && reading;
	}

	/**
	 * The continuation carries no data. Each call reads the next chunk from readOffset plus the
	 * bytes already sent, so the total sent grows by at most 56 bytes per call.
	 */
	private byte[] processContinueReadCommand(byte[] data) throws IOException {
		byte[] response;
		if (data != null) {
			LOG.error("Error! Invalid continue read command received: 0x" + printHexBinary(data));
			response = DesfireResponseCode.PARAM_ERROR.getValue();
		} else {
			// cannot read more than MAX_SEND_BYTES at a time
			// calculate remaining bytes - cap if >= MAX_SEND_BYTES
			int bytesToRead = bytesRequested - bytesRead.length;
			bytesToRead = bytesToRead >= MAX_SEND_BYTES ? MAX_SEND_BYTES : bytesToRead;
			LOG.debug("Continue Read - bytes [" + bytesRead.length + "]:[" + (bytesRead.length + bytesToRead - 1) + "]");
			byte[] moreBytesRead = read(readOffset + bytesRead.length, bytesToRead);
			bytesRead = ArrayUtils.addAll(bytesRead, moreBytesRead);
			response = getReadCmdResponse(moreBytesRead);
		}
		return response;
	}
	
	/**
	 * Needs sessionCipher from a completed second pass. A frame is final when its chunk is shorter
	 * than 52 bytes and everything requested has been sent; otherwise the additional-frames status
	 * keeps the read open.
	 */
	private byte[] getReadCmdResponse(byte[] bytes) {
		byte[] response = null;
		byte[] respStatusBytes;
		try {
			// the last frame is shorter than MAX_SEND_BYTES less the MAC bytes
			if (bytes.length < MAX_SEND_BYTES - MAC_BYTES && bytesRead.length == bytesRequested) {
				// The MAC covers the whole read, not only the last frame.
				byte[] encodedRead = sessionCipher.encode(bytesRead);
				LOG.debug("Full mac: 0x" + printHexBinary(encodedRead));
				byte[] tmp = new byte[MAC_BYTES];
				// Takes 4 bytes starting eight bytes from the end of the enciphered data, that is,
				// the first half of its last 8-byte block; executeWrite uses the same rule.
				System.arraycopy(encodedRead, encodedRead.length - 8, tmp, 0, MAC_BYTES);
				LOG.debug("MAC: 0x" + printHexBinary(tmp));
				bytes = ArrayUtils.addAll(bytes, tmp);
				// close out the file
				respStatusBytes = DesfireResponseCode.SUCCESS.getValue();
				// Clearing the state here lets the next additional-frames command be treated as
				// authentication again.
				bytesRead = null;
				reading = false;
			} else {
				respStatusBytes = DesfireResponseCode.ADDITIONAL_FRAMES.getValue();
				reading = true;
			}
			response = ArrayUtils.addAll(bytes, respStatusBytes);
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			LOG.error("Error! rndB could not be encoded. ", e);
			response = DesfireResponseCode.PARAM_ERROR.getValue();
			reading = false;
		}
		return response;		
	}
	
	/**
	 * Layout: file number, 3-byte little-endian offset, 3-byte little-endian length, the data,
	 * then a 4-byte MAC. Example: writing 16 bytes needs 7 + 16 + 4 = 27 bytes of data.
	 */
	private byte[] processWriteCommand(byte[] data) throws IOException {
		byte[] response;
		// first byte is file requested
		// second - fourth bytes are offset
		// fifth - seventh bytes requested
		if (data != null && data.length >= 7) {
			fileRequested = data[0];
			LOG.debug("File Requested: " + fileRequested);
			int dataOffset = littleEndianBytesToInt(ArrayUtils.subarray(data, 1, 4));
			LOG.debug("Data Offset: " + dataOffset);
			int bytesToWrite = littleEndianBytesToInt(ArrayUtils.subarray(data, 4, 7));
			LOG.debug("Bytes to write: " + bytesToWrite + " (" + bytesToWrite/16 + " pages)");
			// The stated length must match the bytes actually sent, so a short or padded frame is
			// rejected before any MAC check.
			if (data.length != 7 + bytesToWrite + MAC_BYTES) {
				LOG.error("Error! invalid write command");
				response = DesfireResponseCode.PARAM_ERROR.getValue();
			} else {
				byte[] bytes = ArrayUtils.subarray(data, 7, bytesToWrite + 7);
				byte[] mac = ArrayUtils.subarray(data, bytesToWrite + 7, bytesToWrite + 7 + MAC_BYTES);
				response = executeWrite(dataOffset, bytes, mac);
			}
		} else {
			LOG.error("Error! invalid write command");
			response = DesfireResponseCode.PARAM_ERROR.getValue();
		}
		return response;
	}

	/**
	 * Needs sessionCipher from a completed second pass. The MAC is recomputed over the data bytes
	 * alone, using the same slice rule as reads. Only a match reaches write, which can still throw
	 * on a queued tear.
	 */
	private byte[] executeWrite(int dataOffset, byte[] bytes, byte[] mac) throws IOException {
		byte[] response;
		try {
			// validate mac against data sent
			byte[] encodedRead = sessionCipher.encode(bytes);
			LOG.debug("Full mac: 0x" + printHexBinary(encodedRead));
			byte[] tmp = new byte[MAC_BYTES];
			System.arraycopy(encodedRead, encodedRead.length - 8, tmp, 0, MAC_BYTES);
			LOG.debug("MAC: 0x" + printHexBinary(tmp));
			// check if mac is the same
			if (Arrays.equals(mac, tmp)) {
				write(dataOffset, bytes);
				response = DesfireResponseCode.SUCCESS.getValue();
			} else {
				LOG.error("INCORRECT MAC RECEIVED!");
				response = DesfireResponseCode.PARAM_ERROR.getValue();
			}
		} catch (IllegalBlockSizeException | BadPaddingException e) {
			LOG.error("Error! rndB could not be encoded. ", e);
			response = DesfireResponseCode.PARAM_ERROR.getValue();
		}
		return response;
	}
	
	/**
	 * Constant zero; the mock does not model time on the reader.
	 */
	public long getTimeOnReader() {
		return TIME_ON_READER;
	}

	/**
	 * This mock provides no TRM responses and returns null.
	 */
	@Override
	public TrmResponses getTrmResponses() {
		return null;
	}
}
