/*
 * Models one DESFire application file on a fare card. It holds the bytes read from the card
 * (appData) and the bytes to be written (appDataToWrite), both laid out as maxRecords records of
 * recordSize bytes. Reads go out through addTrmCommandsToRead and come back through
 * processTrmResponses and setAppData, which check each response against securityMode (plain, TDES
 * or AES MAC, or AES-enciphered with CRC-32) before copying it in. Writes walk
 * tearProofWriteOrder, skip records that need no change, and secure each record's payload
 * according to securityModeForWrite. The AES paths replace the chaining IV held in
 * DesFireSessionData at each step, so responses must be processed in the order the card received
 * the commands.
 */
package com.miravex.vpos.cardapplication;

import com.miravex.devicecommons.ByteUtils;
import com.miravex.devicecommons.Crc32Helper;
import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.devicecommons.card.app.MpcRISCoreApp;
import com.miravex.devicecommons.card.command.Type;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.devicecommons.card.security.CipherUtils;
import com.miravex.devicecommons.card.security.CmacGenerator;
import com.miravex.devicecommons.security.TripleDesCipher;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.exception.FareCardException;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;
import com.miravex.vpos.util.CryptoException;
import com.miravex.vpos.util.CryptoUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardApplication {
    private static final Logger LOG = LoggerFactory.getLogger(CardApplication.class);
    private DesFireAppType appType;
    private CSCTYPE_ID cardTypeId;
    private APPTYPE_ID_TYPE fileType;
    /**
     * fileId is narrowed to a byte wherever it is put into a command; recordSize times maxRecords
     * sizes both data buffers.
     */
    protected int fileId;
    protected int recordSize;
    protected int maxRecords;
    /**
     * securityMode decides how read responses are verified, while securityModeForWrite decides how
     * write payloads and write or commit responses are secured. The two shorter constructors set
     * both to the same value.
     */
    protected SecurityMode securityMode;
    private SecurityMode securityModeForWrite;
    /**
     * Stored and handed out through AppSecurity.copy(), so callers of this class work on what
     * copy() returns rather than on this field.
     */
    private AppSecurity appSecurity;
    /**
     * Read-side buffer, allocated at full size in the constructor and zero-filled until a read or
     * setAppData fills it; getAppData returns a clone.
     */
    private byte[] appData;
    /**
     * A null value means no write is pending. setAppDataToWrite sets it, and
     * compareWithReadAppData clears it when the new data equals the read data.
     */
    protected byte[] appDataToWrite;
    private byte[] aid;
    /**
     * Record indices in the order they are written. When the constructor gets null, this becomes
     * every record 0..maxRecords-1 in ascending order.
     */
    private List<Integer> tearProofWriteOrder;
    /**
     * Never null: it is an empty list when no summary indices are given.
     */
    private List<Integer> summaryRecords;
    /**
     * Built from the same summary indices as summaryRecords, but falls back to every record when
     * those indices are null.
     */
    private List<Integer> fraudRecords;
    private DesFireFileType desFireFileType;
    /**
     * Set just before a record's write payload is built, so buildAesMacedWriteData can MAC the
     * command for that exact record.
     */
    private int recordIndexToWrite;
    /**
     * AES CMACs are cut to 8 bytes and TDES MACs to 4. The read "extra bytes" are one leading
     * status byte plus the MAC: 1+4=5 for TDES and 1+8=9 for AES.
     */
    private static final int AES_MAC_DATA_LENGTH = 8;
    private static final int TDES_MAC_DATA_LENGTH = 4;
    private static final int DESFIRE_AES_WRITE_APDU_MIN_LENGTH = 8;
    private static final int READ_TDES_CARD_DATA_EXTRA_BYTES = 5;
    private static final int READ_AES_CARD_DATA_EXTRA_BYTES = 9;
    /**
     * Optional callback; null means nothing is fired after backup-file writes.
     */
    private CommitCommandTrigger commitCommandTrigger = null;

    public CommitCommandTrigger getCommitCommandTrigger()
    {
      return this.commitCommandTrigger;
    }

    public void setCommitCommandTrigger(CommitCommandTrigger commitCommandTrigger)
    {
      this.commitCommandTrigger = commitCommandTrigger;
    }

    /**
     * Uses securityMode for both reading and writing, and treats the file as a standard data file.
     */
    public CardApplication(DesFireAppType appType, CSCTYPE_ID cardTypeId, APPTYPE_ID_TYPE fileType, int fileId, int recordSize, int maxRecords, SecurityMode securityMode, AppSecurity appSecurity, byte[] aid, List<Integer> tearProofRecordIndices, List<Integer> summaryIndices)
    {
      this(appType, cardTypeId, fileType, fileId, recordSize, maxRecords, securityMode, securityMode, appSecurity, aid, tearProofRecordIndices, summaryIndices, DesFireFileType.STANDARD_DATA_FILE);
    }

    /**
     * Same as above, but with a caller-chosen file type.
     */
    public CardApplication(DesFireAppType appType, CSCTYPE_ID cardTypeId, APPTYPE_ID_TYPE fileType, int fileId, int recordSize, int maxRecords, SecurityMode securityMode, AppSecurity appSecurity, byte[] aid, List<Integer> tearProofRecordIndices, List<Integer> summaryIndices, DesFireFileType type)
    {
      this(appType, cardTypeId, fileType, fileId, recordSize, maxRecords, securityMode, securityMode, appSecurity, aid, tearProofRecordIndices, summaryIndices, type);
    }

    public CardApplication(DesFireAppType appType, CSCTYPE_ID cardTypeId, APPTYPE_ID_TYPE fileType, int fileId, int recordSize, int maxRecords, SecurityMode securityMode, SecurityMode securityModeForWrite, AppSecurity appSecurity, byte[] aid, List<Integer> tearProofRecordIndices, List<Integer> summaryIndices, DesFireFileType desFireFileType)
    {
      this.appType = appType;
      this.cardTypeId = cardTypeId;
      this.fileType = fileType;
      this.fileId = fileId;
      this.recordSize = recordSize;
      this.maxRecords = maxRecords;
      this.securityMode = securityMode;
      this.securityModeForWrite = securityModeForWrite;
      this.appSecurity = appSecurity.copy();
      // Example: 10 records of 32 bytes give a 320-byte read buffer.
      this.appData = new byte[maxRecords * recordSize];
      this.appDataToWrite = null;
      this.aid = aid;
      this.tearProofWriteOrder = new ArrayList<>();
      // initRecordList reads maxRecords, so it must run after that field is assigned above.
      initRecordList(this.tearProofWriteOrder, tearProofRecordIndices);
      this.summaryRecords = new ArrayList<>();
      if (summaryIndices != null) {
        this.summaryRecords.addAll(summaryIndices);
      }
      this.fraudRecords = new ArrayList<>();
      // Unlike summaryRecords, a null summaryIndices gives fraudRecords every record index.
      initRecordList(this.fraudRecords, summaryIndices);
      this.desFireFileType = desFireFileType;
    }

    /**
     * Appends the given indices as they are, duplicates included, or all indices 0..maxRecords-1
     * when indices is null.
     */
    private void initRecordList(List<Integer> list, List<Integer> indices) {
      if (indices != null) {
        list.addAll(indices);
      } else {
        for (int i = 0; i < this.maxRecords; i++)
          list.add(Integer.valueOf(i));
      }
    }

    /**
     * The constructor rebuilds fraudRecords from summaryRecords, so the copy's fraudRecords is
     * replaced afterwards with this instance's actual list. setAppDataToWrite ignores null, so the
     * copy has no pending write when this one has none.
     */
    public CardApplication copy() {
      CardApplication copy = new CardApplication(this.appType, this.cardTypeId, this.fileType, this.fileId, this.recordSize, this.maxRecords, this.securityMode, this.securityModeForWrite, this.appSecurity, this.aid, this.tearProofWriteOrder, this.summaryRecords, this.desFireFileType);

      copy.setAppData(getAppData());
      copy.setAppDataToWrite(getAppDataToWrite());
      copy.fraudRecords = new ArrayList<>(this.fraudRecords);
      return copy;
    }

    public DesFireFileType getDesFireFileType()
    {
      return this.desFireFileType;
    }

    public DesFireAppType getAppType()
    {
      return this.appType;
    }

    public CSCTYPE_ID getCardTypeId()
    {
      return this.cardTypeId;
    }

    public APPTYPE_ID_TYPE getFileType()
    {
      return this.fileType;
    }

    public int getFileId() {
      return this.fileId;
    }

    public int getRecordSize()
    {
      return this.recordSize;
    }

    public int getMaxRecords() {
      return this.maxRecords;
    }

    /**
     * Total file length in bytes; for example, 10 × 32 = 320.
     */
    public int getNumBytes()
    {
      return getMaxRecords() * getRecordSize();
    }

    public SecurityMode getSecurityMode() {
      return this.securityMode;
    }

    public AppSecurity getAppSecurity() {
      return this.appSecurity.copy();
    }

    public byte[] getAppData() {
      return this.appData.clone();
    }

    public byte[] getAppDataToWrite()
    {
      return this.appDataToWrite != null ? this.appDataToWrite.clone() : null;
    }

    /**
     * Consumes exactly one response, stores its verified data at offset 0, and returns
     * responseNum+1, so a caller walking a shared response list can continue from the returned
     * index.
     */
    protected int processTrmResponses(int responseNum, TrmResponses responses, TrmCommands commands, DesFireSessionData desFireSessionData, DesFireAuthType authType)
    {
      TrmResponse trmResponse = responses.get(responseNum);
      setAppData(trmResponse, responseNum, 0, desFireSessionData, authType);
      responseNum++;
      return responseNum;
    }

    /**
     * responseNum also selects the command APDU used for AES MAC chaining and decryption. A failed
     * verification (null) or data too long for the buffer both raise READ_ERROR.
     */
    protected void setAppData(TrmResponse response, int responseNum, int recordStartingPos, DesFireSessionData desFireSessionData, DesFireAuthType authType)
    {
      byte[] verifiedCardData = verifyDataFromCard(response.getData(), desFireSessionData, responseNum, authType);
      if ((verifiedCardData == null) || (!setAppData(verifiedCardData, recordStartingPos)))
        throw new FareCardException(ErrorCode.READ_ERROR, "Read Error - invalid data");
    }

    /**
     * Returns false on null or oversized input. Shorter input overwrites only the front of the
     * buffer and leaves the rest unchanged.
     */
    public boolean setAppData(byte[] appData) {
      return setAppData(appData, 0);
    }

    /**
     * Bounds check example: with a 320-byte buffer and startingPos 288, 32 bytes fit exactly,
     * while 33 bytes are rejected without any copy.
     */
    private boolean setAppData(byte[] appData, int startingPos)
    {
      boolean retValue = true;
      if ((appData == null) || (appData.length + startingPos > this.appData.length)) {
        retValue = false;
      } else {
        System.arraycopy(appData, 0, this.appData, startingPos, appData.length);
      }
      return retValue;
    }

    /**
     * A null argument is ignored, so it cannot clear an already pending write.
     */
    public void setAppDataToWrite(byte[] appDataToWrite) {
      if (appDataToWrite != null) {
        this.appDataToWrite = new byte[appDataToWrite.length];
        System.arraycopy(appDataToWrite, 0, this.appDataToWrite, 0, this.appDataToWrite.length);
      }
    }

    /**
     * Returns true and drops the pending write only when newAppData equals the read data byte for
     * byte; otherwise the state is left untouched.
     */
    public boolean compareWithReadAppData(byte[] newAppData)
    {
      boolean retValue = false;

      if (Arrays.equals(newAppData, getAppData())) {
        this.appDataToWrite = null;
        retValue = true;
      }

      return retValue;
    }

    /**
     * A single read command covers the whole file, from offset 0 across all maxRecords records.
     */
    protected void addTrmCommandsToRead(TrmCommands commands) {
      commands.add(TrmCommand.createDesFireEV1ReadCommand((byte)this.fileId, 0, this.maxRecords, this.recordSize));
    }

    public TrmCommands addTrmCommandsToWrite(TrmCommands commands, DesFireSessionData desFireSessionData, DesFireAuthType desFireAuthType)
    {
      return addTrmCommandsToWrite(commands, desFireSessionData, false, desFireAuthType);
    }

    /**
     * Does nothing when no write is pending. Otherwise it adds one write command per changed
     * record, in tear-proof order. For backup data files and cyclic-with-backup files, the commit
     * trigger fires after each record's command rather than once at the end. The same commands
     * object is returned.
     */
    public TrmCommands addTrmCommandsToWrite(TrmCommands commands, DesFireSessionData aes, boolean ignoreFreeAccessToRead, DesFireAuthType desFireAuthType)
    {
      if (this.appDataToWrite != null) {
        for (int recordIndex : this.tearProofWriteOrder) {
          if (isRecordWriteNeeded(recordIndex, ignoreFreeAccessToRead)) {
            byte[] dataToWrite = getRecordDataToWrite(recordIndex);
            LOG.debug("Writing to App ID = {}, Record Idx = {}, Data = {}", new Object[] { getAppType(), Integer.valueOf(recordIndex), HexUtils.bytes2HexString(dataToWrite, true) });
            addTrmCommandsToWrite(dataToWrite, recordIndex, aes, desFireAuthType, commands);
            if ((this.desFireFileType == DesFireFileType.BACKUP_DATA_FILE) || (this.desFireFileType == DesFireFileType.CYCLIC_RECORD_WITH_BACKUP)) {
              if (this.commitCommandTrigger != null) {
                this.commitCommandTrigger.trigger();
              }
            }
          }
        }
      }

      return commands;
    }

    /**
     * recordIndexToWrite must be set before generateWriteCommands, because the AES MAC path reads
     * it to rebuild the exact write APDU it MACs.
     */
    protected void addTrmCommandsToWrite(byte[] dataToWrite, int recordIndex, DesFireSessionData aes, DesFireAuthType desFireAuthType, TrmCommands commands)
    {
      this.recordIndexToWrite = recordIndex;
      byte[] cmdData = generateWriteCommands(aes, desFireAuthType, dataToWrite);
      commands.add(createWriteCommand(this.fileId, recordIndex, cmdData));
    }

    /**
     * Enciphered mode always uses the AES path, whatever the auth type. MAC'd mode uses AES only
     * for AES auth; every other auth type takes the TDES path. Plain mode sends the record
     * unchanged.
     */
    protected byte[] generateWriteCommands(DesFireSessionData aes, DesFireAuthType desFireAuthType, byte[] dataToWrite) {
      byte[] writeCommands = null;
      switch (this.securityModeForWrite) {
      case XFER_MODE_ENCIPHERED:
        writeCommands = buildAesWriteData(dataToWrite, aes);
        break;
      case XFER_MODE_MACD:
        switch (desFireAuthType) {
        case AES:
          writeCommands = buildAesMacedWriteData(dataToWrite, aes);
          break;
        case TRIPLE_DES:
        default:
          writeCommands = buildTDesWriteData(dataToWrite, aes.getSessionKey());
          break;
        }

        break;
      case XFER_MODE_PLAIN:
        writeCommands = dataToWrite;
        break;
      default:
        throw new VposException("communication mode " + this.securityMode + "not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }

      return writeCommands;
    }

    /**
     * Payload is the record followed by its 4-byte TDES MAC; a 32-byte record becomes 36 bytes.
     */
    private byte[] buildTDesWriteData(byte[] dataToWrite, byte[] sessionKey) {
      byte[] tdesMac = calculateTDESMAC(dataToWrite, sessionKey);
      byte[] macdCmdData = new byte[dataToWrite.length + tdesMac.length];
      System.arraycopy(dataToWrite, 0, macdCmdData, 0, dataToWrite.length);
      System.arraycopy(tdesMac, 0, macdCmdData, dataToWrite.length, tdesMac.length);
      return macdCmdData;
    }

    /**
     * Payload is the record followed by its 8-byte AES CMAC. Computing that CMAC also advances the
     * session IV.
     */
    private byte[] buildAesMacedWriteData(byte[] dataToWrite, DesFireSessionData aes) {
      byte[] aesMac = calculateAESMAC(dataToWrite, aes, this.recordIndexToWrite, false);
      byte[] macdCmdData = new byte[dataToWrite.length + aesMac.length];
      System.arraycopy(dataToWrite, 0, macdCmdData, 0, dataToWrite.length);
      System.arraycopy(aesMac, 0, macdCmdData, dataToWrite.length, aesMac.length);

      return macdCmdData;
    }

    /**
     * The CRC-32 covers a command header plus the record. The padded buffer is then encrypted with
     * the session key and current IV. Example: a 32-byte record plus a 4-byte CRC is 36 bytes; 36
     * % 16 = 4, so the buffer grows to 48, with zeros at 36..47.
     */
    private byte[] buildAesWriteData(byte[] dataToWrite, DesFireSessionData aes)
    {
      byte[] ekWriteCmdData = null;
      byte[] writeCmdData = null;
      byte[] cardDataToWrite = dataToWrite;
      LOG.debug("cardDataToWrite: 0x" + DatatypeConverter.printHexBinary(cardDataToWrite));
      byte[] crc32 = generateCrc32((byte)this.fileId, cardDataToWrite);
      LOG.debug("crc32: 0x" + DatatypeConverter.printHexBinary(crc32));

      // data plus CRC, zero-padded up to the AES block size
      int dataLength = cardDataToWrite.length + crc32.length;
      int remainder = dataLength % 16;
      writeCmdData = new byte[remainder != 0 ? dataLength + (16 - remainder) : dataLength];

      System.arraycopy(cardDataToWrite, 0, writeCmdData, 0, cardDataToWrite.length);
      System.arraycopy(crc32, 0, writeCmdData, cardDataToWrite.length, crc32.length);
      LOG.debug("writeCmdData: 0x" + DatatypeConverter.printHexBinary(writeCmdData));
      try
      {
        ekWriteCmdData = CipherUtils.getEkCipher(aes.getSessionKey(), aes.getIv()).doFinal(writeCmdData);
        // The ciphertext becomes the next chaining value, so the next AES operation in this
        // session depends on this write having been built.
        aes.setIv(ekWriteCmdData);
      } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
        LOG.error("cannot encrypt the DesFire write data", e);
        throw new VposException("DesFire write data encryption failed", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }
      LOG.debug("ekWriteCmdData: 0x" + DatatypeConverter.printHexBinary(ekWriteCmdData));
      return ekWriteCmdData;
    }

    /**
     * Buffer layout: byte 0 is the write command type, byte 1 the file id, bytes 2..4 stay zero,
     * bytes 5..7 hold the data length as 3 little-endian bytes, and the data starts at byte 8. For
     * 32 bytes of data the buffer is 40 bytes, with bytes 5..7 = 20 00 00. The CRC is returned as
     * 4 little-endian bytes.
     */
    private byte[] generateCrc32(byte fileId, byte[] writeData) {
      byte[] commsCrc32Data = new byte[writeData.length + 8];
      commsCrc32Data[0] = Type.WRITE_DESFIRE_EV1.getVal();
      commsCrc32Data[1] = fileId;
      System.arraycopy(ByteUtils.longToLeBytes(writeData.length, 3), 0, commsCrc32Data, 5, 3);
      System.arraycopy(writeData, 0, commsCrc32Data, 8, writeData.length);
      return ByteUtils.longToLeBytes(Crc32Helper.calculateCrc32(commsCrc32Data), 4);
    }

    /**
     * Unchanged records are written only for the CSCTYPE_DESFR_EV1_IOS_RTA card type. For a
     * changed RIS core PIO record, MpcRISCoreApp decides. A changed PIO extension record defers to
     * its PIO record, and returns false if no PIO index is found. A changed DIO or DIO extension
     * record is written only when ignoreFreeAccessToRead is set. Any other changed record is
     * written.
     */
    protected boolean isRecordWriteNeeded(int recordIndex, boolean ignoreFreeAccessToRead) {
      boolean retValue = true;
      String origData = DatatypeConverter.printHexBinary(getRecordData(recordIndex));
      String dataToWrite = DatatypeConverter.printHexBinary(getRecordDataToWrite(recordIndex));

      if (!origData.equals(dataToWrite)) {
        if (isMpcRISCorePIO(recordIndex))
          return MpcRISCoreApp.isPIOValidToWrite(origData, dataToWrite);
        if (isMpcRISCorePIOExt(recordIndex)) {
          int PIOidx = MpcRISCoreApp.getPIORecordIndex(recordIndex);
          if (PIOidx != -1) {
            return MpcRISCoreApp.isPIOValidToWrite(DatatypeConverter.printHexBinary(getRecordData(PIOidx)), DatatypeConverter.printHexBinary(getRecordDataToWrite(PIOidx)));
          }
        }
        else if ((!(isMpcRISCoreDIO(recordIndex))) && (!(isMpcRISCoreDIOExt(recordIndex))) || 
          (ignoreFreeAccessToRead)) {
          return retValue;
        }
      }
      else if (CSCTYPE_ID.CSCTYPE_DESFR_EV1_IOS_RTA.equals(this.cardTypeId))
      {
        return retValue;
      }

      return false;
    }

    /**
     * The four helpers below return true only when this application's id is a RIS core app id and
     * the record matches that kind.
     */
    private boolean isMpcRISCorePIO(int recordIndex)
    {
      return (MpcRISCoreApp.isRISCoreAppId(this.appType.getId())) && (MpcRISCoreApp.isPIORecord(recordIndex));
    }

    private boolean isMpcRISCorePIOExt(int recordIndex)
    {
      return (MpcRISCoreApp.isRISCoreAppId(this.appType.getId())) && (MpcRISCoreApp.isPIOExtRecord(recordIndex));
    }

    private boolean isMpcRISCoreDIO(int recordIndex)
    {
      return (MpcRISCoreApp.isRISCoreAppId(this.appType.getId())) && (MpcRISCoreApp.isDIORecord(recordIndex));
    }

    private boolean isMpcRISCoreDIOExt(int recordIndex)
    {
      return (MpcRISCoreApp.isRISCoreAppId(this.appType.getId())) && (MpcRISCoreApp.isDIOExtRecord(recordIndex));
    }

    /**
     * Plain mode drops only the leading status byte. MAC'd mode returns null for auth types other
     * than TDES and AES, which the callers treat as a read error.
     */
    byte[] verifyDataFromCard(byte[] cardData, DesFireSessionData desFireSessionData, int responseNum, DesFireAuthType desFireAuthType)
    {
      byte[] verifiedCardData = null;
      switch (this.securityMode) {
      case XFER_MODE_MACD:
        verifiedCardData = verifyPlainCommsWithMac(cardData, desFireSessionData, responseNum, desFireAuthType);
        break;
      case XFER_MODE_ENCIPHERED:
        verifiedCardData = processEncryptedComms(cardData, desFireSessionData, responseNum);
        break;
      case XFER_MODE_PLAIN:
        verifiedCardData = Arrays.copyOfRange(cardData, 1, cardData.length);
        break;
      default:
        throw new VposException("communication mode " + this.securityMode + "not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }

      return verifiedCardData;
    }

    /**
     * Layout for a 37-byte response: status at byte 0, data at 1..32, MAC at 33..36. Returns null
     * on a MAC mismatch or when the response is too short to hold a MAC.
     */
    private byte[] verifyPlainCommsWithTdesMac(byte[] cardData, byte[] sessionKey)
    {
      byte[] verifiedCardData = null;
      if (cardData != null) {
        byte[] tDESMACFromCSC = getMACValueFromCardData(cardData, READ_TDES_CARD_DATA_EXTRA_BYTES, TDES_MAC_DATA_LENGTH);
        if (tDESMACFromCSC != null) {
          LOG.debug("MAC From CSC = " + HexUtils.bytes2HexString(tDESMACFromCSC, true));
          byte[] appDataFromCSC = getDataFromCard(cardData, READ_TDES_CARD_DATA_EXTRA_BYTES);
          LOG.debug("App Data From CSC = " + HexUtils.bytes2HexString(appDataFromCSC, true));
          byte[] tdesMACToCompare = calculateTDESMAC(appDataFromCSC, sessionKey);
          LOG.debug("MAC Calculated = " + HexUtils.bytes2HexString(tdesMACToCompare, true));
          if (Arrays.equals(tDESMACFromCSC, tdesMACToCompare)) {
            LOG.debug("Data From Card Verified Correctly!");
            verifiedCardData = appDataFromCSC;
          } else {
            LOG.debug("MAC mismatched!");
          }
        }

      }

      return verifiedCardData;
    }

    /**
     * Layout for a 41-byte response: status at 1 byte, 32 data bytes, then an 8-byte MAC. The
     * expected CMAC is chained from the command APDU at responseNum, and the session IV advances
     * even when the MACs do not match.
     */
    private byte[] verifyPlainCommsWithAesMac(byte[] cardData, DesFireSessionData desFireSessionData, int responseNum)
    {
      byte[] verifiedCardData = null;
      if (cardData != null) {
        byte[] aesMac = getMACValueFromCardData(cardData, READ_AES_CARD_DATA_EXTRA_BYTES, AES_MAC_DATA_LENGTH);
        if (aesMac != null) {
          LOG.debug("MAC From CSC = " + HexUtils.bytes2HexString(aesMac, true));
          byte[] appDataFromCSC = getDataFromCard(cardData, READ_AES_CARD_DATA_EXTRA_BYTES);
          LOG.debug("App Data From CSC = " + HexUtils.bytes2HexString(appDataFromCSC, true));
          byte[] aesMacToCompare = calculateAESMAC(appDataFromCSC, desFireSessionData, responseNum, true);
          LOG.debug("MAC Calculated = " + HexUtils.bytes2HexString(aesMacToCompare, true));
          if (Arrays.equals(aesMac, aesMacToCompare)) {
            LOG.debug("Data From Card Verified Correctly!");
            verifiedCardData = appDataFromCSC;
          } else {
            LOG.debug("MAC mismatched!");
          }
        }

      }

      return verifiedCardData;
    }

    private byte[] verifyPlainCommsWithMac(byte[] cardData, DesFireSessionData desFireSessionData, int responseNum, DesFireAuthType desFireAuthType)
    {
      byte[] verifiedCardData = null;
      switch (desFireAuthType) {
      case TRIPLE_DES:
        verifiedCardData = verifyPlainCommsWithTdesMac(cardData, desFireSessionData.getSessionKey());
        break;
      case AES:
        verifiedCardData = verifyPlainCommsWithAesMac(cardData, desFireSessionData, responseNum);
        break;
      default:
        break;
      }

      return verifiedCardData;
    }

    /**
     * The decrypted plaintext must start with recordSize × maxRecords data bytes followed by a
     * 4-byte CRC; for 32 bytes of data, the CRC sits at 32..35. Null input returns null. A bad
     * last APDU or a decryption failure raises an internal error, and a CRC mismatch raises
     * CSC_ERROR.
     */
    private byte[] processEncryptedComms(byte[] cardData, DesFireSessionData desFireSessionData, int responseNum) {
      byte[] verifiedData = null;
      CmacGenerator cmacGen = new CmacGenerator(desFireSessionData.getSessionKey());
      if (cardData != null) {
        byte commStatus = cardData[0];
        byte[] encryptedCscData = new byte[cardData.length - 1];
        System.arraycopy(cardData, 1, encryptedCscData, 0, cardData.length - 1);

        int dataLength = this.recordSize * this.maxRecords;
        byte[] crcData = new byte[4];
        verifiedData = new byte[dataLength];
        try {
          byte[] commandApdu = desFireSessionData.getLastCmdApdu(responseNum);
          // The stored read APDU must be exactly 8 bytes and start with one fixed command byte;
          // anything else stops before the IV is touched.
          if ((commandApdu == null) || (commandApdu.length != 8) || (commandApdu[0] != -67)) {
            throw new VposException("invalid read apdu!", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
          }
          // The IV is first advanced with a CMAC of the read APDU, then used for decryption, then
          // replaced by the ciphertext. This order is needed to stay in step with the card.
          desFireSessionData.setIv(cmacGen.generateAesCmac(desFireSessionData.getIv(), commandApdu));
          byte[] decryptedData = CipherUtils.getDkCipher(desFireSessionData.getSessionKey(), desFireSessionData.getIv()).doFinal(encryptedCscData);
          desFireSessionData.setIv(encryptedCscData);
          byte[] cardData1 = new byte[dataLength];
          System.arraycopy(decryptedData, 0, cardData1, 0, dataLength);
          System.arraycopy(decryptedData, dataLength, crcData, 0, 4);

          // The card's CRC covers the plaintext data followed by the status byte taken from the
          // response's first byte.
          byte[] crcCalc = ByteUtils.longToLeBytes(Crc32Helper.calculateCrc32(ArrayUtils.addAll(cardData1, new byte[] { commStatus })), 4);
          if (!ArrayUtils.isEquals(crcData, crcCalc)) {
            throw new VposException("invalid CRC-32 found!", ErrorCode.CSC_ERROR);
          }
          System.arraycopy(cardData1, 0, verifiedData, 0, dataLength);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
          throw new VposException("cannot decrypt read data" + e.getMessage(), ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }
      }

      return verifiedData; }

    public byte[] getAID() {
      return this.aid;
    }

    /**
     * Returns the METADATA_LENGTH bytes that start at length − EXTRA_BYTES + 1. Because
     * EXTRA_BYTES is the MAC length plus one, these are the last MAC-length bytes of the response.
     * Returns null when the response is no longer than EXTRA_BYTES.
     */
    private byte[] getMACValueFromCardData(byte[] cardData, int EXTRA_BYTES, int METADATA_LENGTH)
    {
      byte[] mac = null;
      if ((cardData != null) && (cardData.length > EXTRA_BYTES)) {
        mac = new byte[METADATA_LENGTH];
        System.arraycopy(cardData, cardData.length - EXTRA_BYTES + 1, mac, 0, mac.length);
      }
      return mac;
    }

    /**
     * Skips the status byte and takes length − metadata bytes, which stops just before the
     * trailing MAC.
     */
    private byte[] getDataFromCard(byte[] cardData, int metadata) {
      byte[] createData = null;
      if ((cardData != null) && (cardData.length > metadata)) {
        createData = new byte[cardData.length - metadata];
        System.arraycopy(cardData, 1, createData, 0, createData.length);
      }

      return createData;
    }

    /**
     * TDES-encodes the whole input with the session key, then keeps the first 4 bytes of the last
     * 8 bytes of output. It is static, so it needs no instance state.
     */
    public static byte[] calculateTDESMAC(byte[] plainData, byte[] sessionKey) {
      byte[] encryptData = encryptWithSessionKey(plainData, sessionKey, false);
      byte[] tDESMAC = new byte[TDES_MAC_DATA_LENGTH];
      System.arraycopy(encryptData, encryptData.length - 8, tDESMAC, 0, TDES_MAC_DATA_LENGTH);
      return tDESMAC;
    }

    /**
     * Returns the first 8 bytes of the chained CMAC; chainAesCmac has already stored the full CMAC
     * as the new IV.
     */
    protected byte[] calculateAESMAC(byte[] data, DesFireSessionData desFireSessionData, int responseNum, boolean isFromCard) {
      byte[] encryptData = chainAesCmac(data, desFireSessionData, responseNum, isFromCard);
      byte[] AESMAC = new byte[AES_MAC_DATA_LENGTH];
      System.arraycopy(encryptData, 0, AESMAC, 0, AES_MAC_DATA_LENGTH);
      return AESMAC;
    }

    /**
     * Rejects an empty key or empty data with an internal error. The decrypt flag switches between
     * decode and encode, and cipher exceptions are wrapped the same way.
     */
    public static byte[] encryptWithSessionKey(byte[] plainData, byte[] sessionKey, boolean decrypt) {
      if ((ArrayUtils.isEmpty(sessionKey)) || (ArrayUtils.isEmpty(plainData))) {
        throw new VposException("encryptWithSessionKey(...): empty session key or plain data", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }
      byte[] encryptedData;
      try {
        LOG.debug("encryptWithSessionKey(...): Got plainData + sessionKey. Encrypting..");

        TripleDesCipher tdesCipher = new TripleDesCipher(sessionKey);

        encryptedData = decrypt ? tdesCipher.decode(plainData) : tdesCipher.encode(plainData);
      }
      catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException appException) {
        LOG.error("encryptWithSessionKey(...): cipher threw an exception - " + appException.getMessage());
        throw new VposException("encryptWithSessionKey(...): encrypt threw an exception", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }

      return encryptedData;
    }

    /**
     * For card data, the current IV first CMACs the last command APDU at responseNum; that result
     * is the IV for a CMAC over the data plus one appended zero byte. For writes, responseNum is
     * the record index. The method rebuilds the write command for that record and CMACs its first
     * APDU. In both cases the full CMAC replaces the session IV.
     */
    public byte[] chainAesCmac(byte[] commandData, DesFireSessionData desFireSessionData, int responseNum, boolean isFromCard) {
      if ((ArrayUtils.isEmpty(desFireSessionData.getSessionKey())) || (ArrayUtils.isEmpty(commandData)) || 
        (ArrayUtils.isEmpty(desFireSessionData.getIv()))) {
        throw new VposException("chainAesCmac(...): empty session key or iv or plain data", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }
      byte[] response;
      try {
        LOG.debug("chainAesCmac(...): Got plainData + sessionKey. Encrypting..");
        byte[] iv = desFireSessionData.getIv();

        if (isFromCard) {
          byte[] modifiedCommandData = new byte[commandData.length + 1];
          System.arraycopy(commandData, 0, modifiedCommandData, 0, commandData.length);
          modifiedCommandData[(modifiedCommandData.length - 1)] = 0;
          byte[] cmd = desFireSessionData.getLastCmdApdu(responseNum);
          byte[] chainIv = CryptoUtils.cmac(CryptoUtils.KeySpec.AES, desFireSessionData.getSessionKey(), iv, cmd, 0, cmd.length);
          response = CryptoUtils.cmac(CryptoUtils.KeySpec.AES, desFireSessionData.getSessionKey(), chainIv, modifiedCommandData, 0, modifiedCommandData.length);
        } else {
          TrmCommands writeCmd = new TrmCommands();
          writeCmd.add(createWriteCommand(this.fileId, responseNum, commandData));
          byte[] cmd = writeCmd.getDesFireApdus().get(0);
          response = CryptoUtils.cmac(CryptoUtils.KeySpec.AES, desFireSessionData.getSessionKey(), iv, cmd, 0, cmd.length);
        }
      }
      catch (CryptoException appException) {
        LOG.error("chainAesCmac(...): cipher threw an exception - " + appException.getMessage());
        throw new VposException("chainAesCmac(...): encrypt threw an exception", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }
      desFireSessionData.setIv(response);

      return response;
    }

    /**
     * Puts the record number and this file's record size into the EV1 write command; the payload
     * is already secured.
     */
    protected TrmCommand createWriteCommand(int fileId, int recordNum, byte[] aesData)
    {
      return TrmCommand.createDesFireEV1WriteCommand((byte)fileId, recordNum, getRecordSize(), aesData);
    }

    /**
     * Slice of the read buffer; index 2 with 32-byte records gives bytes 64..95.
     * ArrayUtils.subarray clamps the end index, so an index past the end gives a short or empty
     * array.
     */
    public byte[] getRecordData(int recordIndex) {
      int startPos = recordIndex * this.recordSize;
      return ArrayUtils.subarray(this.appData, startPos, startPos + this.recordSize);
    }

    /**
     * Same slicing over the pending write data; ArrayUtils.subarray returns null when no write is
     * pending.
     */
    public byte[] getRecordDataToWrite(int recordIndex) {
      int startPos = recordIndex * this.recordSize;
      return ArrayUtils.subarray(this.appDataToWrite, startPos, startPos + this.recordSize);
    }

    /**
     * One read-buffer slice per summary index, in list order; the list is empty when there are no
     * summary indices.
     */
    public List<byte[]> getSummaryRecords() {
      List<byte[]> summaryRecords = new ArrayList<>();
      if (this.summaryRecords != null) {
        for (int recordIndex : this.summaryRecords) {
          summaryRecords.add(getRecordData(recordIndex));
        }
      }

      return summaryRecords;
    }

    /**
     * Entries are null when no write is pending.
     */
    public List<byte[]> getSummaryRecordsToWrite() {
      List<byte[]> summaryRecordsToWrite = new ArrayList<>();
      for (int recordIndex : this.summaryRecords) {
        summaryRecordsToWrite.add(getRecordDataToWrite(recordIndex));
      }
      return summaryRecordsToWrite;
    }

    /**
     * True only when pending data exists and differs from the read data.
     */
    public boolean isAppDataPendingWrite()
    {
      byte[] appDataToWrite = getAppDataToWrite();
      return appDataToWrite != null ? !(Arrays.equals(appDataToWrite, getAppData())) : false;
    }

    /**
     * For RIS core apps, only the summary records are compared, taking each from appData and
     * readCardData at the same offset. The check stops at the first record that
     * comparePIORecordData rejects, and an empty summary list counts as written. Other apps need
     * all of appData to equal readCardData exactly.
     */
    public boolean wasDataWritten(byte[] readCardData) {
      boolean wasDataWritten = true;
      if (MpcRISCoreApp.isRISCoreAppId(this.appType.getId())) {
        if (this.summaryRecords != null)
        {
          for (int recordIndex : this.summaryRecords) {
            String dataToWriteRecord = DatatypeConverter.printHexBinary(getRecordData(recordIndex));
            String writtenRecord = DatatypeConverter.printHexBinary(ArrayUtils.subarray(readCardData, recordIndex * this.recordSize, recordIndex * this.recordSize + this.recordSize));

            wasDataWritten = MpcRISCoreApp.comparePIORecordData(dataToWriteRecord, writtenRecord);
            if (!(wasDataWritten))
              break;
          }
        }
        else {
          LOG.error("ERROR: RIS CORE Summary record indices are null!");
          wasDataWritten = false;
        }
      }
      else {
        byte[] dataToWrite = getAppData();
        if (!(Arrays.equals(dataToWrite, readCardData))) {
          wasDataWritten = false;
        }
      }
      return wasDataWritten;
    }

    /**
     * Returns a fresh list, so callers can change it without affecting fraudRecords.
     */
    public List<Integer> getFraudCheckRecordIndices() {
      List<Integer> recordIndices = new ArrayList<>();
      recordIndices.addAll(this.fraudRecords);
      return recordIndices;
    }

    /**
     * Responses are matched to fraud-check indices by position, and each position is also the APDU
     * slot used for verification. A record passes if it equals either the read data or the pending
     * data. With no pending write, only the read data can match. Each response needs a matching
     * index in the list.
     */
    public void processFraudCheck(TrmResponses responses, DesFireSessionData aes, DesFireAuthType desFireAuthType) {
      List<Integer> fraudRecordIndices = getFraudCheckRecordIndices();
      int responseNumber = 0;
      for (TrmResponse response : responses) {
        int recordIndex = fraudRecordIndices.get(responseNumber).intValue();
        responseNumber++;
        byte[] responseData = verifyDataFromCard(response.getData(), aes, responseNumber - 1, desFireAuthType);

        byte[] recordData = getRecordData(recordIndex);
        byte[] recordDataToWrite = getRecordDataToWrite(recordIndex);

        if (responseData == null)
          throw new VposException("Fraud check failed, read error.", ErrorCode.READ_ERROR);
        if ((!(ArrayUtils.isEquals(recordData, responseData))) && (
          (!(ArrayUtils.isEquals(recordDataToWrite, responseData)))))
          throw new VposException("Fraud Detected: CSC modified.", ErrorCode.STATUS_CSC_MODIFIED);
      }
    }

    public DesFireAppType getDesFireAppType()
    {
      return this.appType;
    }

    /**
     * The expected MAC is compared with the response minus its first byte and last two bytes. For
     * TDES in MAC'd mode it is empty, so the response must be exactly 3 bytes; an AES MAC needs
     * 11. Computing the expected MAC advances the AES IV.
     */
    public void verifyResponseSecurity(TrmResponse response, DesFireSessionData aes, DesFireAuthType desFireAuthType)
    {
      byte[] responseMac = calculateResponseMac(response.getType(), aes, desFireAuthType, this.securityModeForWrite);

      if (!(Arrays.equals(Arrays.copyOfRange(response.getData(), 1, response.getData().length - 2), responseMac)))
        throw new VposException("Write operation cannot be verified", ErrorCode.WRITE_ERROR);
    }

    /**
     * Only write, record-write and commit responses can be verified; any other type is an internal
     * error.
     */
    private static byte[] calculateResponseMac(Type responseType, DesFireSessionData desFireSessionData, DesFireAuthType desFireAuthType, SecurityMode securityModeForWrite)
    {
      byte[] responseMac;
      switch (responseType) {
      case WRITE_DESFIRE_EV1:
      case WRITE_RECORD_DESFIRE_EV1:
        responseMac = calculateWriteResponseMac(desFireSessionData, desFireAuthType, securityModeForWrite);
        break;
      case COMMIT_TRANSACTION:
        responseMac = calculateCommitResponseMac(desFireSessionData, desFireAuthType, securityModeForWrite);
        break;
      default:
        throw new VposException(responseType.name() + " is NOT supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }
      return responseMac;
    }

    /**
     * Enciphered mode accepts only AES. MAC'd mode with TDES expects no MAC bytes, and plain mode
     * is always rejected.
     */
    static byte[] calculateWriteResponseMac(DesFireSessionData desFireSessionData, DesFireAuthType desFireAuthType, SecurityMode securityMode)
    {
      byte[] calculatedMac = null;
      switch (securityMode) {
      case XFER_MODE_ENCIPHERED:
        switch (desFireAuthType) {
        case AES:
          calculatedMac = calculateWriteResponseMacAes(desFireSessionData);
          break;
        default:
          throw new VposException("Authentication type " + desFireAuthType + " not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }

        break;
      case XFER_MODE_MACD:
        switch (desFireAuthType) {
        case TRIPLE_DES:
          calculatedMac = new byte[0];
          break;
        case AES:
          calculatedMac = calculateWriteResponseMacAes(desFireSessionData);
          break;
        default:
          throw new VposException("Authentication type " + desFireAuthType + " not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }

        break;
      case XFER_MODE_PLAIN:
      default:
        throw new VposException("Communication mode " + securityMode + " not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }

      return calculatedMac;
    }

    /**
     * Uses the same mode and auth rules as calculateWriteResponseMac, but builds the
     * commit-specific CMAC.
     */
    static byte[] calculateCommitResponseMac(DesFireSessionData desFireSessionData, DesFireAuthType desFireAuthType, SecurityMode securityMode) {
      byte[] calculatedMac = null;
      switch (securityMode) {
      case XFER_MODE_ENCIPHERED:
        switch (desFireAuthType) {
        case AES:
          calculatedMac = calculateCommitResponseMacAes(desFireSessionData);
          break;
        default:
          throw new VposException("Authentication type " + desFireAuthType + " not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }

        break;
      case XFER_MODE_MACD:
        switch (desFireAuthType) {
        case TRIPLE_DES:
          calculatedMac = new byte[0];
          break;
        case AES:
          calculatedMac = calculateCommitResponseMacAes(desFireSessionData);
          break;
        default:
          throw new VposException("Authentication type " + desFireAuthType + " not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }

        break;
      case XFER_MODE_PLAIN:
      default:
        throw new VposException("Communication mode " + securityMode + " not supported", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
      }

      return calculatedMac;
    }

    /**
     * Looks only at the read key of key entry 0.
     */
    public boolean isFreeReadEnabled() {
      return getAppSecurity().getKeyIndex(0).getReadKeyIndex() == DESFR_KEY_NUM.DESFR_FREE_ACCESS.getId();
    }

    /**
     * CMACs a single OK result byte under the current IV, stores the full CMAC as the new IV, and
     * returns its first 8 bytes.
     */
    private static byte[] calculateWriteResponseMacAes(DesFireSessionData desFireSessionData)
    {
      byte[] responseDataToCmac = { (byte)ResultCode.OK.getValue() };
      CmacGenerator cmacGen = new CmacGenerator(desFireSessionData.getSessionKey());
      byte[] newSessionData = cmacGen.generateAesCmac(desFireSessionData.getIv(), responseDataToCmac);

      desFireSessionData.setIv(newSessionData);

      return Arrays.copyOfRange(newSessionData, 0, AES_MAC_DATA_LENGTH);
    }

    /**
     * Two chained CMACs: first over the commit command byte, then over the OK result byte with
     * that result as IV. The final CMAC becomes the session IV, and its first 8 bytes are
     * returned.
     */
    private static byte[] calculateCommitResponseMacAes(DesFireSessionData desFireSessionData)
    {
      byte[] dataToCmac = { Type.COMMIT_TRANSACTION.getVal() };
      byte[] responseDataToCmac = { (byte)ResultCode.OK.getValue() };

      CmacGenerator cmacGen = new CmacGenerator(desFireSessionData.getSessionKey());
      byte[] sessionData = cmacGen.generateAesCmac(desFireSessionData.getIv(), dataToCmac);
      byte[] newSessionData = cmacGen.generateAesCmac(sessionData, responseDataToCmac);

      desFireSessionData.setIv(newSessionData);

      return Arrays.copyOfRange(newSessionData, 0, AES_MAC_DATA_LENGTH);
    }
}
