/*
 * Reads and writes one Clipper DESFire EV1 file in pieces, because one file can be larger than a
 * single terminal command carries. Reading queues one read command per chunk of at most 48 bytes.
 * processTrmResponses later walks the run of read commands for the same file and stores each
 * response at the offset encoded in its command. Writing passes each chunk of at most 32 bytes
 * through generateWriteCommands with the session data and queues it separately, so chunk order in
 * the command list follows file order.
 */
package com.miravex.vpos.cardapplication.clipper;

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
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;

import java.util.Arrays;

import org.bouncycastle.pqc.math.linearalgebra.LittleEndianConversions;

/**
 * Clipper card application. 
 * This class will override the standard read/write commands and implement chunking
 * as Clipper cards file sizes are larger than the maximum data sent per TRM commands for read/write actions. 
 */
public class ClipperCardApplication extends CardApplication {

    /**
     * Largest payload one read command asks for; files above this size need several reads.
     */
    static final int MAX_READ_DATA_SIZE = 48;
    /**
     * Largest payload one write command carries.
     */
    static final int MAX_WRITE_DATA_SIZE = 32;

	public ClipperCardApplication(DesFireAppType appType, CSCTYPE_ID cscType_id, DesFireFileType desFireFileType, APPTYPE_ID_TYPE appTypeId, int fileId,
			int recordSize, int maxNumRecords, SecurityMode readMode, SecurityMode writeMode, AppSecurity appSecurity,
			byte[] appData) {
		super(appType, cscType_id, appTypeId, fileId, recordSize, maxNumRecords, readMode, writeMode, appSecurity,
				appData, null, null, desFireFileType);
	}

    /* (non-Javadoc)
     * @see com.miravex.vpos.cardapplication.CardApplication#addTrmCommandsToRead(com.miravex.vpos.trm.TrmCommands)
     */
    @Override
    protected void addTrmCommandsToRead(TrmCommands trmCommands) {
        // Example: a 512-byte file gives ten 48-byte reads and a final 32-byte read, eleven
        // commands in all, while a record size of zero queues none.
        int remain = getRecordSize();
        int offset = 0;
        while (remain > 0) {
            int readSize = Math.min(remain, MAX_READ_DATA_SIZE);
            remain -= readSize;
            // offset counts chunks, not bytes; the byte position is passed separately as
            // offset*48, so chunk 3 starts at byte 144.
            trmCommands.add(TrmCommand.createDesFireEV1ReadCommand((byte)fileId, offset, maxRecords, readSize, offset*MAX_READ_DATA_SIZE));
            offset++;
        }
    }

    /* (non-Javadoc)
     * @see com.miravex.vpos.cardapplication.CardApplication#addTrmCommandsToWrite(byte[], int, com.miravex.vpos.cardapplication.DesFireSessionData, com.miravex.devicecommons.card.app.DesFireAuthType, com.miravex.vpos.trm.TrmCommands)
     */
    @Override
    protected void addTrmCommandsToWrite(byte[] data, int recordIdx, DesFireSessionData desFireSessionData, DesFireAuthType authType,
            TrmCommands trmCommands) {
        Type writeCommandType = Type.WRITE_DESFIRE_EV1;
        int fileOffset = 0;

        byte[] remain = data;
        // Empty data queues no command; 64 bytes give two chunks written at file offsets 0 and 32.
        while (remain.length > 0) {
            int length = Math.min(remain.length, MAX_WRITE_DATA_SIZE);
            byte[] box = generateWriteCommands(desFireSessionData, authType, Arrays.copyOf(remain, length));
            trmCommands.add(TrmCommand.createDesFireEV1WriteCommand(writeCommandType, (byte)fileId, fileOffset, length, box));
            
            remain = Arrays.copyOfRange(remain, length, remain.length);
            // Stepping by the full chunk size works because only the last chunk can be shorter.
            fileOffset += MAX_WRITE_DATA_SIZE;
        }
    }

    /* (non-Javadoc)
     * @see com.miravex.vpos.cardapplication.CardApplication#processTrmResponses(int, com.miravex.vpos.trm.TrmResponses, com.miravex.vpos.trm.TrmCommands, com.miravex.vpos.cardapplication.DesFireSessionData, com.miravex.devicecommons.card.app.DesFireAuthType)
     */
    @Override
    protected int processTrmResponses(int currentIndex, TrmResponses trmResponses, TrmCommands trmCommands,
            DesFireSessionData desFireSessionData, DesFireAuthType authType) {

        TrmCommand command = trmCommands.get(currentIndex);
        // Any other command type consumes nothing, and the caller gets currentIndex back
        // unchanged.
        if (command.getType() == Type.READ_DESFIRE_EV1) {
            byte fileId = command.data[0];
            int index = currentIndex;
            // Stops at the first command for a different file or at the end of the responses, so
            // one call consumes the consecutive chunks queued for this file.
            while (index < trmResponses.getSize() 
                    && fileId == trmCommands.get(index).data[0]
                    ) {
                // Takes three little-endian bytes from data[1] as the offset handed to setAppData
                // with the response.
                int offset = LittleEndianConversions.OS2IP(trmCommands.get(index).data, 1, 3);
                TrmResponse response = trmResponses.get(index);
                setAppData(response, index, offset, desFireSessionData, authType);
                index++;
            }
            // Returns the index of the first response not consumed here.
            return index;
        }
        
        return currentIndex;
    }
}
