/*
 * Handles the Clipper load history, a cyclic DESFire file of five 32-byte records. Reading queues
 * one single-record read per slot. processTrmResponses checks each queued command and places its
 * response at recordIdx*32 in the application data. Writing only ever queues record 0 through one
 * write-record command. The public write method then fires any commit trigger and logs a warning
 * for each of records 1 to 4 whose requested content differs from what is expected on the card.
 */
package com.miravex.vpos.cardapplication.clipper;

import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.devicecommons.card.command.Type;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.vpos.cardapplication.APPTYPE_ID_TYPE;
import com.miravex.vpos.cardapplication.CSCTYPE_ID;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.cardapplication.DesFireFileType;
import com.miravex.vpos.cardapplication.DesFireSessionData;
import com.miravex.vpos.cardapplication.SecurityMode;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;

import java.util.Arrays;

import org.bouncycastle.pqc.math.linearalgebra.LittleEndianConversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specific Load History Card Application for Clipper
 *
 */
public class ClipperLoadHistoryCardApplication extends CardApplication {

    private static final Logger log = LoggerFactory.getLogger(ClipperLoadHistoryCardApplication.class);

    /**
     * Byte size of one record, and the only write length accepted.
     */
    static int RECORD_SIZE = 32;

    /**
     * Number of slots read and checked on each pass.
     */
    static int NO_OF_RECORDS = 5;

    public ClipperLoadHistoryCardApplication(byte[] appData, AppSecurity appSecurity) {
        // Registers the file as CYCLIC_FILE with CYCLIC_RECORD_WITH_BACKUP, five 32-byte records,
        // and XFER_MODE_MACD for both reads and writes.
        super(DesFireAppType.MPC_CLIPPER_LOAD_HISTORY_RECORDS, CSCTYPE_ID.CSCTYPE_DESFR_EV1, APPTYPE_ID_TYPE.CYCLIC_FILE,
                DesFireAppType.MPC_CLIPPER_LOAD_HISTORY_RECORDS.getFileId(), RECORD_SIZE,
                NO_OF_RECORDS, SecurityMode.XFER_MODE_MACD, SecurityMode.XFER_MODE_MACD, appSecurity, appData, null, null, DesFireFileType.CYCLIC_RECORD_WITH_BACKUP);
    }
    

    @Override
    protected void addTrmCommandsToWrite(byte[] data, int recordIdx, DesFireSessionData desFireSessionData, DesFireAuthType authType,
            TrmCommands trmCommands) {
        // Only exactly 32 bytes get through, which also fits one write command, so no chunking is
        // needed.
        if (data.length > ClipperCardApplication.MAX_WRITE_DATA_SIZE || data.length != RECORD_SIZE) {
            throw new VposException("Unexpected write record length ", ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }
        
        Type writeCommandType = Type.WRITE_RECORD_DESFIRE_EV1;

        byte[] box = generateWriteCommands(desFireSessionData, authType, data);
        // File offset 0 and the full 32-byte length describe the whole new record.
        trmCommands.add(TrmCommand.createDesFireEV1WriteCommand(writeCommandType, (byte)fileId, 0, data.length, box));
    }

    /*
     * Only record 0 is written; the remaining records are only checked and a warning is logged if they were modified.
     */
    @Override
    public TrmCommands addTrmCommandsToWrite(TrmCommands trmCommands, DesFireSessionData desFireSessionData, boolean useFixedPrimaryKey, DesFireAuthType authType) {
        // With no pending write data, nothing is queued and no warning check runs.
        if (appDataToWrite != null) {
            if (this.isRecordWriteNeeded(0, useFixedPrimaryKey)) {
                byte[] data = this.getRecordDataToWrite(0);
                log.debug("Writing load history record {}: App ID = {}, Record Idx = {}, Data = {}", 0, this.getAppType(), 0,
                        HexUtils.bytes2HexString(data, true));
                addTrmCommandsToWrite(data, 0, desFireSessionData, authType, trmCommands);
                // The commit trigger fires only after a record has been queued, so a pass with
                // nothing to write triggers nothing.
                if (getCommitCommandTrigger() != null) {
                    getCommitCommandTrigger().trigger();
                }
                printWarningIfLoadHistoryRecordIsModified(true);
                
            } else {
                printWarningIfLoadHistoryRecordIsModified(false);
            }
        }
        return trmCommands;
    }

    /* (non-Javadoc)
     * @see com.miravex.vpos.cardapplication.CardApplication#addTrmCommandsToRead(com.miravex.vpos.trm.TrmCommands)
     */
    @Override
    protected void addTrmCommandsToRead(TrmCommands trmCommands) {
        // Queues record indices 0 to 4, one record each, which matches the checks in
        // processTrmResponses.
        for (int recordIdx = 0; recordIdx < NO_OF_RECORDS; ++recordIdx) {
            trmCommands.add(TrmCommand.createDesFireEV1ReadRecordsCommand((byte)fileId, recordIdx, 1));
        }
    }

    @Override
    protected int processTrmResponses(int currentIndex, TrmResponses trmResponses, TrmCommands trmCommands,
            DesFireSessionData desFireSessionData, DesFireAuthType authType) {
        
        int processedRecords = 0;

        // Always consumes exactly five responses, so the five read commands must sit one after
        // another from currentIndex.
        while (processedRecords < NO_OF_RECORDS) {
            // Running out of responses or commands before five records throws rather than
            // returning a partial count.
            if (currentIndex >= trmResponses.getSize() || currentIndex >= trmCommands.getSize()) {
                throw new VposException("Expecting to process " + NO_OF_RECORDS + " records but only processed " + processedRecords + " records.",
                        ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
            }
            
            TrmCommand command = trmCommands.get(currentIndex);
            if (command.getType() != Type.READ_RECORDS_DESFIRE_EV1) {
                throw new VposException("Unexpected Type " + command.getType(), ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
            }
        
            byte readFileId = command.data[0];
            if (readFileId != super.getFileId()) {
                throw new VposException("Invalid file number " + readFileId, ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
            }

            // The record index is three little-endian bytes from data[1], and the record count is
            // the next three bytes from data[4].
            int recordIdx = LittleEndianConversions.OS2IP(command.data, 1, 3);
            if (recordIdx >= NO_OF_RECORDS) {
                throw new VposException("Invalid record number " + recordIdx, ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
            }
            int rowRead = LittleEndianConversions.OS2IP(command.data, 4, 3);
            if (rowRead != 1) {
                throw new VposException("Should be reading one record but requesting " + rowRead + " records",
                        ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
            }
            
            TrmResponse response = trmResponses.get(currentIndex);
            // For example, record 3 lands at byte offset 96 of the application data.
            setAppData(response, currentIndex, recordIdx * RECORD_SIZE, desFireSessionData, authType);

            ++processedRecords;
            ++currentIndex;
        }
        
        // Returns currentIndex advanced by five, the first response not processed here.
        return currentIndex;
    }

    /**
     * After a write, the comparison shifts by one slot, so slot 2 to write is checked against read
     * slot 1. Without a write, each slot is checked against itself. Only a warning is logged and
     * nothing is rejected.
     */
    private void printWarningIfLoadHistoryRecordIsModified(boolean afterWrite) {
        for (int recordIdx = 1; recordIdx < NO_OF_RECORDS; recordIdx++) {
            byte[] dataToWrite = this.getRecordDataToWrite(recordIdx);
            if (!Arrays.equals(this.getRecordData(recordIdx - (afterWrite ? 1 : 0)), dataToWrite)) {
                log.warn("Load history record should not be modified: App ID = {}, Record Idx = {}, Data = {}", this.getAppType(), recordIdx,
                            HexUtils.bytes2HexString(dataToWrite, true));
            }
        }
    }
}
