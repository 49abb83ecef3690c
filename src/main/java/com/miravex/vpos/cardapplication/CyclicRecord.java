/*
 * Card application stored as a cyclic record file with backup, whose writes come from a list of
 * whole records set through setAppDataRecordsToWrite rather than from the byte image. On write,
 * each record gets an AES MAC appended and becomes one write-record command at record 0. After
 * that, the commit trigger, when one is set, is armed so a commit can follow in the same batch.
 */
package com.miravex.vpos.cardapplication;

import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.DesFireAuthType;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyclicRecord extends CardApplication {

    private static final Logger LOG = LoggerFactory.getLogger(CyclicRecord.class);

    /**
     * Null until setAppDataRecordsToWrite gets a non-null list; while it is null,
     * addTrmCommandsToWrite adds nothing.
     */
    private List<byte[]> appDataRecordsToWrite;

    public CyclicRecord(DesFireAppType app, CSCTYPE_ID cscTypeID, APPTYPE_ID_TYPE appTypeIdType, int id, int maxRecords,
            int recordSize, SecurityMode securityMode, AppSecurity appSecurity, byte[] inputBytes,
            List<Integer> summaryRecordIndices, List<Integer> fraudCheckRecordIndices) {

        super(app, cscTypeID, appTypeIdType, id, maxRecords, recordSize, securityMode, appSecurity, inputBytes,
                summaryRecordIndices, fraudCheckRecordIndices, DesFireFileType.CYCLIC_RECORD_WITH_BACKUP);
    }

    @Override
    public TrmCommand createWriteCommand(int fileID, int recordIndex, byte[] writeData) {
        return TrmCommand.createDesFireEV1WriteRecordCommand((byte) fileID, recordIndex, getRecordSize(), writeData);
    }

    /**
     * A null list is ignored and the previous records stay; otherwise the list is copied, though
     * the byte arrays inside it are shared.
     */
    public void setAppDataRecordsToWrite(List<byte[]> data) {
        if (data != null) {
            appDataRecordsToWrite = new ArrayList<>();
            appDataRecordsToWrite.addAll(data);
        }
    }

    @Override
    public TrmCommands addTrmCommandsToWrite(TrmCommands commands, DesFireSessionData newSessionData,
            boolean needAuthentication, DesFireAuthType authType) {

        if (appDataRecordsToWrite == null) {
            return commands;
        }

        for (byte[] writeData : appDataRecordsToWrite) {

            TrmCommand cmd;

            /* For cyclic records
             * We are always writing to the FIRST RECORD (Index/Record Number == 0) but is just a rotating record
             */
            int recordIndexNumber = 0;

            // Only MACed mode with AES authentication is handled; any other mode or auth type
            // throws VposException, while commands already added for earlier records in this call
            // stay in the list.
            switch (securityMode) {
                case XFER_MODE_MACD: // Signed Communication Mode

                    switch (authType) {
                        case AES:

                            byte[] aesMacedWriteDataBytes = buildAesMacedWriteData(writeData, newSessionData);

                            LOG.debug("Writing to App ID = {}, Data = {}", getAppType(),
                                    HexUtils.bytes2HexString(aesMacedWriteDataBytes, true));

                            cmd = createWriteCommand(fileId, recordIndexNumber, aesMacedWriteDataBytes);

                            break;

                        default:
                            throw new VposException(
                                    "communication mode " + securityMode + "authentication type " + authType
                                            + " not supported",
                                    ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
                    }
                    break;

                default:
                    throw new VposException("communication mode " + securityMode + " not supported",
                            ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
            }

            commands.add(cmd);
        }

        // Arms the trigger only after all records are queued, so a commit application later in the
        // write sequence that holds this trigger adds its commit after these writes.
        if (getCommitCommandTrigger() != null) {
            getCommitCommandTrigger().trigger();
        }

        return commands;
    }

    /**
     * Appends the MAC, computed over the plain record, to the record itself; for example, a
     * 32-byte record with an 8-byte MAC gives a 40-byte payload.
     */
    private byte[] buildAesMacedWriteData(byte[] writeData, DesFireSessionData newSessionData) {

        int offset = 0;

        byte[] aesMacedWriteDataBytes;

        byte[] cmac = calculateAESMAC(writeData, newSessionData, offset, false);
        byte[] dataBytes = writeData;

        aesMacedWriteDataBytes = new byte[dataBytes.length + cmac.length];
        System.arraycopy(dataBytes, 0, aesMacedWriteDataBytes, 0, dataBytes.length);
        System.arraycopy(cmac, 0, aesMacedWriteDataBytes, dataBytes.length, cmac.length);
        return aesMacedWriteDataBytes;
    }
}
