/*
 * Runs batches of terminal commands against the currently tapped NFC tag and collects one response
 * per command. Each command's type picks the transport. MIFARE Plus types are sent as raw frames
 * over IsoDep, MIFARE Classic types use MifareClassic block and auth calls, and DESFire EV1 types
 * are wrapped by DesfireEv1Apdu and sent over IsoDep. For reads and writes, additional frames are
 * requested while the card signals more to come. Failures are recorded on the response list, and
 * the batch stops at the first missing response, so later commands in it are never sent.
 */
package com.brirarix.utility;

import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;

import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.command.Type;
import com.miravex.vpos.trm.DesfireEv1Apdu;
import com.miravex.vpos.trm.TrmCommand;
import com.miravex.vpos.trm.TrmCommands;
import com.miravex.vpos.trm.TrmResponse;
import com.miravex.vpos.trm.TrmResponses;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CardInteractor {

    private static CardInteractor instance = new CardInteractor(); // singleton

    public static CardInteractor getInstance(){
        return instance;
    }

    /**
     * A null batch returns null rather than an empty response list.
     */
    public TrmResponses executeCommandsOnReader(TrmCommands commands) {
        TrmResponses responses = null;
        TrmResponse response = null;
        if(commands == null) return null;
        responses = new TrmResponses();
        // This first pass only logs every command type up front. The commands themselves run in
        // the loop below.
        for (TrmCommand com : commands) {
            LogHelper.printDebugLog("Command: ", com.getType().name());
        }

        for (TrmCommand command : commands) {
            LogHelper.printDebugLog("Command: ", command.getType().name());

            if (command.getType().equals(Type.MFP_FIRST_AUT_PHASE_1) ||
                    command.getType().equals(Type.MFP_FIRST_AUT_PHASE_2) ||
                    command.getType().equals(Type.MFP_NEXT_AUT_PHASE_1) ||
                    command.getType().equals(Type.MFP_NEXT_AUT_PHASE_2) ||
                    command.getType().equals(Type.MFP_READ_31) ||
                    command.getType().equals(Type.MFP_WRITE_A1)) {
                // Any exception, including one from a malformed command, is stored on the response
                // list. A null response then ends the batch at the check after the dispatch.
                try {
                    response = sendCommandToMifarePlus(command);
                } catch (Exception e) {
                    responses.setLastException(e);
                    response = null;
                }
            } else if (command.getType().equals(Type.READ) ||
                    command.getType().equals(Type.WRITE) ||
                    command.getType().equals(Type.AUT_A) ||
                    command.getType().equals(Type.AUT_B) ||
                    command.getType().equals(Type.SELECT)) {
                try {
                    response = sendCommandToMifare(command);
                } catch (Exception e) {
                    responses.setLastException(e);
                    response = null;
                }
            } else if(command.getType().equals(Type.GET_APPLICATION_IDS)){
                byte[] data = null;
                byte cmd = command.getType().getVal();
                // This clears data on the caller's command object, so this command is always sent
                // with no payload.
                command.data = null;
                try {
                    data = sendCommandToDesfireEV1(cmd, command.data);
                } catch(Exception e){
                    responses.setLastException(e);
                }
                // If sending failed or no tag is present, data is null, and the response is still
                // built, flagged unsuccessful.
                response = TrmResponse.createDesFireEV1Response(command.getType(), data == null ? false : true, data);
            } else if(command.getType().equals(Type.CHANGE_KEY_SETTINGS)){
                byte[] data = null;
                byte cmd = command.getType().getVal();
                try {
                    data = sendCommandToDesfireEV1(cmd, command.data);
                } catch(Exception e){
                    responses.setLastException(e);;
                }
                response = TrmResponse.createDesFireEV1Response(command.getType(), data == null ? false : true, data);
            } else if(command.getType().equals(Type.CREATE_APPLICATION)){
                byte[] data = null;
                byte cmd = command.getType().getVal();
                try {
                    data = sendCommandToDesfireEV1(cmd, command.data);
                } catch(Exception e){
                    responses.setLastException(e);;
                }
                response = TrmResponse.createDesFireEV1Response(command.getType(), data == null ? false : true, data);
            } else if(command.getType().equals(Type.SELECT_DESFIRE_EV1)){
                byte[] data = null;

                byte cmd = command.getType().getVal();
                try {
                    data = sendCommandToDesfireEV1(cmd, command.data);
                } catch(Exception e){
                    responses.setLastException(e);;
                }
                response = TrmResponse.createDesFireEV1Response(command.getType(), data == null ? false : true, data);
            } else if(command.getType().equals(Type.AUTH_1ST_PASS_DESFIRE_EV1)) {
                byte[] data = null;
                byte cmd = command.getType().getVal();
                // Only IOException is caught for this type, so any other exception leaves
                // executeCommandsOnReader entirely.
                try {
                    data = sendCommandToDesfireEV1(cmd, command.data);
                } catch (IOException e) {
                    responses.setLastException(e);
                }
                response = TrmResponse.create1STPassDesFireEV1Response(command.getType(), data == null ? false : true, data);
            } else if(command.getType().equals(Type.ADDITIONAL_FRAME_NEEDED)) {
                byte[] data = null;
                byte cmd = command.getType().getVal();
                try {
                    data = sendCommandToDesfireEV1(cmd, command.data);
                } catch (Exception e) {
                    responses.setLastException(e);
                }
                response = TrmResponse.create2NDPassDesFireEV1Response(data == null ? false : true, data);
            } else if(command.getType().equals(Type.READ_DESFIRE_EV1)) {
                byte[] data = null;
                byte[] rdata = null;
                byte cmd = command.getType().getVal();
                // Payload bytes from every frame accumulate here, up to 1024 bytes in total.
                byte[] tmpOutputData = new byte[1024];
                boolean loop = true;
                int tempOutputDataCounter = 0;
                while(loop){
                    try {
                        data = sendCommandToDesfireEV1( cmd, command.data);
                        // Each frame's last two status bytes are dropped before appending. For
                        // example, frames of 10 and 6 bytes give 8 + 4 = 12 bytes of payload.
                        tempOutputDataCounter = appendFrameData(data, tmpOutputData, tempOutputDataCounter);
                    } catch (Exception e) {
                        responses.setLastException(e);
                        // On failure, rdata stays null and data holds the last frame received, or
                        // null. That frame sets the ok flag below.
                        break;
                    }
                    if(!TrmResponse.isDesFireEV1ResponseContinue(data)) {
                        rdata = new byte[tempOutputDataCounter];
                        System.arraycopy(tmpOutputData, 0, rdata, 0, tempOutputDataCounter );
                        loop= false;
                    } else {
                        // remaining frames are requested with the additional-frame command
                        command.data=null;
                        cmd =  (byte)0xAF;
                    }
                }
                // The success flag comes from the final frame's status, and the payload from every
                // frame.
                response = TrmResponse.createReadDesFireEV1Response(TrmResponse.isDesFireEV1ResponseOk(data), rdata);
            } else if(command.getType().equals(Type.READ_RECORDS_DESFIRE_EV1)) {
                byte[] data = new byte[0];
                byte cmd = command.getType().getVal();
                boolean loop = true;
                int tempOutputDataCounter;

                byte[] tmpOutputData = new byte[1024];
                byte[] rdata = new byte[0];

                TrmResponse trmresp;

                tempOutputDataCounter = 0;
                while(loop){
                    try {
                        // A missing tag makes this return null, and appendFrameData then throws
                        // IOException, which ends the loop.
                        data = sendCommandToDesfireEV1( cmd, command.data);
                        tempOutputDataCounter = appendFrameData(data, tmpOutputData, tempOutputDataCounter);
                    } catch (IOException e) {
                        responses.setLastException(e);
                        break;
                    }
                    if(!TrmResponse.isDesFireEV1ResponseContinue(data)) {
                        rdata = new byte[tempOutputDataCounter];
                        System.arraycopy(tmpOutputData, 0, rdata, 0, tempOutputDataCounter );
                        loop= false;
                    } else {
                        command.data=null;
                        cmd =  (byte)0xAF;
                    }
                }
                // This intermediate response is only used to obtain the record bytes that are
                // copied after the status byte. For example, 5 record bytes give a 6-byte output.
                trmresp = TrmResponse.createTrmResponse( Type.READ_RECORDS_DESFIRE_EV1, rdata );
                // first byte carries the status: 0 = ok, 1 = failure
                byte[] outputData = new byte[ rdata.length + 1 ];
                System.arraycopy( trmresp.getData(), 0, outputData, 1, rdata.length );
                if(TrmResponse.isDesFireEV1ResponseOk(data)) {
                    outputData[0] = 0;
                }  else {
                    outputData[0] =1;
                }
                response = TrmResponse.createTrmResponse(Type.READ_RECORDS_DESFIRE_EV1, outputData);
            } else if(command.getType().equals(Type.COMMIT_TRANSACTION)) {
                byte[] data = null;

                byte cmd = command.getType().getVal();
                try {
                    // The command's own data is ignored; the commit is always sent with no
                    // payload.
                    data = sendCommandToDesfireEV1(cmd, null);
                } catch (IOException e) {
                    responses.setLastException(e);
                }
                response = TrmResponse.createDesFireEV1Response(command.getType(), data == null ? false : true, data);
            } else if(command.getType().equals(Type.WRITE_DESFIRE_EV1)){
                byte[] data = null;
                boolean loop = true;
                byte cmd = command.getType().getVal();
                while(loop){
                    try{
                        // Only the first frame carries the command's data. Each later 0xAF frame
                        // is sent empty while the card reports that it expects more.
                        data = sendCommandToDesfireEV1(cmd, command.data);
                    } catch(Exception e){
                        responses.setLastException(e);;
                        break;
                    }
                    if(!TrmResponse.isDesFireEV1ResponseContinue(data)){
                        loop = false;
                    } else {
                        command.data = null;
                        cmd = (byte)0xAF;
                    }
                }
                // The write response carries the raw last frame, including its status bytes.
                response = TrmResponse.createWriteDesFireEV1Response(TrmResponse.isDesFireEV1ResponseOk(data), data);
            } else {
                LogHelper.printDebugLog("Unhandled TrmCommand: ", command.getType().name());
                // An unrecognised type produces a null response, which ends the batch at the check
                // below.
                response = null;
            }

            // The batch stops at the first command with no response or no response data, so
            // responses holds only the results before it.
            if(response == null || response.getData() == null) break;

            responses.add(response);
        }


        return responses;
    }

    /**
     * Returns the card's full reply, with the two status bytes at the end, or null when no tag is
     * stored.
     */
    private byte[] sendCommandToDesfireEV1(byte cmd, byte[] data) throws IOException{
        byte[] response = null;
        if (TransientVariables.getInstance().getTag() != null) {
            IsoDep isoDep = IsoDep.get(TransientVariables.getInstance().getTag());
            byte[] baAPDU = new DesfireEv1Apdu(cmd, data).getDesfireApdu();
            response = isoDep.transceive(baAPDU);
            // A reply shorter than two bytes has no status word, so it is treated as a failure.
            if (response == null || response.length < 2) {
                throw new IOException("Card response is too short.");
            }

            LogHelper.printDebugLog("APDU Response: ", HexUtils.bytes2HexString(response, true) );
            byte [] tmpbyte = new byte[2];
            tmpbyte[0] = response[response.length - 2];
            tmpbyte[1] = response[response.length - 1];
            LogHelper.printDebugLog("Status Response: ", HexUtils.bytes2HexString(tmpbyte, true) );
        } else {
            LogHelper.printDebugLog("Error: ", "The tag object is null.");
        }

        return response;
    }

    /**
     * Copies a frame's payload, which is every byte except the final two status bytes, into buffer
     * at offset and returns the new offset. If offset is 1020 in a 1024-byte buffer, a 7-byte
     * frame adds 5 payload bytes, which do not fit in the remaining 4, so it throws.
     */
    private static int appendFrameData(byte[] frame, byte[] buffer, int offset) throws IOException {
        if (frame == null || frame.length < 2 || frame.length - 2 > buffer.length - offset) {
            throw new IOException("Card response does not fit the read buffer.");
        }
        System.arraycopy(frame, 0, buffer, offset, frame.length - 2);
        return offset + frame.length - 2;
    }

    /**
     * Returns null when no tag is stored, which ends the batch in executeCommandsOnReader.
     */
    private TrmResponse sendCommandToMifare(TrmCommand command) throws IOException{
        TrmResponse response = null;
        byte[] data;
        if (TransientVariables.getInstance().getTag() != null) {
            MifareClassic mf =  MifareClassic.get( TransientVariables.getInstance().getTag() );
            if(command.getType().equals(Type.READ)) {
                data = mifareClassicRead(mf, command.firstBlock, command.numOfBlocks);
                response = TrmResponse.createReadResponse(data == null ? false : true, data);
            } else if(command.getType().equals(Type.WRITE)) {
                // Result bytes follow the convention used throughout: 0x00 for success and 0x01
                // for failure.
                response = TrmResponse.createWriteResponse(mifareClassicWrite(mf, command.firstBlock, command.data) ? (byte)0x00: (byte)0x01);
            } else if(command.getType().equals(Type.AUT_A)) {
                boolean authSuccess = mf.authenticateSectorWithKeyA(command.sectorNum, command.key);
                response = TrmResponse.createAuthAResponse(authSuccess ? (byte)0x00: (byte)0x01);
            } else if(command.getType().equals(Type.AUT_B)) {
                boolean authSuccess = mf.authenticateSectorWithKeyB(command.sectorNum, command.key);
                response = TrmResponse.createAuthBResponse(authSuccess ? (byte)0x00: (byte)0x01);
            } else if(command.getType().equals(Type.SELECT)) {
                // SELECT performs no card I/O; it only reports the stored connection state.
                boolean success = TransientVariables.getInstance().isCardConnected();
                response = TrmResponse.createSelectResponse(success ? (byte)0x00: (byte)0x01);
            }
        } else {
            LogHelper.printDebugLog("Error: ", "The tag object is null.");
        }

        return response;
    }

    /**
     * Reads numOfBlocks consecutive blocks from firstBlock and concatenates them. For example,
     * firstBlock 4 and numOfBlocks 3 read blocks 4, 5 and 6, giving 48 bytes. A count of zero
     * returns an empty array rather than null, which the caller counts as a successful read.
     */
    public byte[] mifareClassicRead(MifareClassic mf, int firstBlock, int numOfBlocks) throws IOException {
        byte[] readData;
        int block_index = firstBlock;
        int totalBlockNo = numOfBlocks;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i=0; i<totalBlockNo; i++) {
            byte[] currentBlockReadData = null;
            currentBlockReadData = mf.readBlock(block_index);

            bos.write(currentBlockReadData);
            block_index++;
        }
        readData  = bos.toByteArray();
        bos.close();
        return readData;
    }

    /**
     * Writes data as 16-byte chunks to consecutive blocks; for example, 32 bytes at firstBlock 8
     * go to blocks 8 and 9. A length that is not a multiple of 16 makes the last copy throw. The
     * method only ever returns true, so failures surface as exceptions.
     */
    public boolean mifareClassicWrite(MifareClassic mf, int firstBlock, byte[] data) throws IOException {
        int blockSize = 16;
        byte[] blockData = new byte[blockSize];
        for(int i=0; i< data.length; i+=blockSize) {
            int index = (i/16)+firstBlock;
            System.arraycopy(data, i, blockData, 0, blockSize);
            //write block: blockNo (blockSize in Bytes)
            mf.writeBlock(index, blockData);
        }
        return true;
    }

    /**
     * Sends the command type byte followed by the command's data as one raw frame. For example, 3
     * data bytes give a 4-byte frame. The reply is wrapped unchanged, status bytes included.
     */
    private TrmResponse sendCommandToMifarePlus(TrmCommand command) throws IOException{
        TrmResponse response = null;
        byte[] data = null;
        IsoDep isoDep = IsoDep.get(TransientVariables.getInstance().getTag());
        // Null command data throws here, and the caller records the exception and ends the batch.
        data = new byte[command.data.length+1];
        data[0] = command.getType().getVal();
        System.arraycopy(command.data, 0, data, 1, command.data.length);

        LogHelper.printDebugLog("APDU Request", com.miravex.vpos.trm.HexUtils.bytes2HexString(data,true));
        data = isoDep.transceive(data);
        LogHelper.printDebugLog("APDU Response", com.miravex.vpos.trm.HexUtils.bytes2HexString(data,true));
        response = TrmResponse.createTrmResponse(command.getType(), data);

        return response;
    }
}
